/*
 * Checks, one by one, the rules the jobs rest on: the byte layout of an audio record and the title
 * order built on it, duration formatting, text wrapping and truncation, menu movement, the
 * reminder's random wait, the settings fallback, and which player events close a player. The tests
 * that need fonts or screens first start the app, so the emulator's display is ready.
 */
package dream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordComparator;

import org.junit.Test;

import unnamed.AudioRecord;
import unnamed.ListMenuCanvas;
import unnamed.PlayerCloser;
import unnamed.ScrollableListCanvas;
import unnamed.TextWrapper;
import unnamed.TimeFormat;
import unnamed.TitleComparator;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestCase {

    @Test
    public void audioRecordLayoutReadsBackAndStoresANullTitleAsEmpty() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                new AudioRecord(new byte[] {7, 8}, null, "audio/amr").toBytes()));
        // The layout is the title and the type as UTF strings, a boolean, the data length as an
        // int, then the raw bytes with nothing after. A null title is written as an empty string.
        assertEquals("", in.readUTF());
        assertEquals("audio/amr", in.readUTF());
        assertFalse(in.readBoolean());
        assertEquals(2, in.readInt());
        assertEquals(7, in.read());
        assertEquals(8, in.read());
        assertEquals(-1, in.read());

        AudioRecord back = new AudioRecord();
        back.fromBytes(new AudioRecord(new byte[] {1, 2, 3}, "Night", "audio/x-wav").toBytes());
        assertEquals("Night", back.getTitle());
        assertEquals("audio/x-wav", back.getType());
        assertArrayEquals(new byte[] {1, 2, 3}, back.data);
    }

    @Test
    public void titlesCompareWithoutRegardToCase() throws Exception {
        TitleComparator titles = new TitleComparator();
        assertEquals(RecordComparator.PRECEDES, titles.compare(clip("apple"), clip("Banana")));
        assertEquals(RecordComparator.FOLLOWS, titles.compare(clip("banana"), clip("Apple")));
        assertEquals(RecordComparator.EQUIVALENT, titles.compare(clip("Lucid"), clip("lucid")));
        // Bytes that do not parse as a record compare as equivalent instead of throwing.
        assertEquals(RecordComparator.EQUIVALENT, titles.compare(new byte[] {1}, clip("a")));
    }

    @Test
    public void durationsShowAsMinutesAndPaddedSeconds() {
        assertEquals("2:05", TimeFormat.formatDuration(125));
        assertEquals("10:00", TimeFormat.formatDuration(600));
        // Minutes are unpadded and seconds padded, as 125 gives 2:05. Zero and negative durations
        // both give 00:00, with padded minutes.
        assertEquals("00:00", TimeFormat.formatDuration(0));
        assertEquals("00:00", TimeFormat.formatDuration(-5));
        assertEquals("07", TimeFormat.padTwoDigits(7));
        assertEquals("12", TimeFormat.padTwoDigits(12));
    }

    @Test
    public void wrappedTextBreaksAtTheLastSpaceThatFits() throws Exception {
        start();
        Font font = Font.getDefaultFont();
        Graphics g = Image.createImage(100, 100).getGraphics();
        // The width is one pixel more than "aaa bbb", so "aaa bbb ccc" must break before "ccc"
        // into two lines, while "aaa bbb" fits on one.
        int width = font.stringWidth("aaa bbb") + 1;
        assertLines(2, TextWrapper.drawWrappedText(g, font, "aaa bbb ccc", Graphics.TOP | Graphics.HCENTER, width, 300), font);
        assertLines(1, TextWrapper.drawWrappedText(g, font, "aaa bbb", Graphics.TOP | Graphics.HCENTER, width, 300), font);
        assertLines(0, TextWrapper.drawWrappedText(g, font, null, Graphics.TOP | Graphics.HCENTER, width, 300), font);
        Method wrap = TextWrapper.class.getDeclaredMethod("wrapText", String.class, Font.class, int.class);
        wrap.setAccessible(true);
        // A tilde forces a break, and the first line ends with a space where the tilde stood.
        assertEquals(asList("aaa bbb ", "ccc"), wrap.invoke(null, "aaa bbb~ccc", font, 300));
    }

    @Test
    public void truncatedTextEndsAtTheLastSpaceThatFits() throws Exception {
        start();
        Font font = Font.getDefaultFont();
        assertEquals("one two...", ScrollableListCanvas.truncateText("one two three", font, font.stringWidth("one two") + 1));
        // A first word that does not fit leaves only the ellipsis. Text that fits is returned
        // whole, and null becomes an empty string.
        assertEquals("...", ScrollableListCanvas.truncateText("longword rest", font, 1));
        assertEquals("short", ScrollableListCanvas.truncateText("short", font, 1000));
        assertEquals("", ScrollableListCanvas.truncateText(null, font, 10));
    }

    @Test
    public void menuSelectionSkipsDisabledItemsAndWraps() throws Exception {
        start();
        ListMenuCanvas menu = new ListMenuCanvas();
        menu.setItems(new String[] {"A", "B", "C"}, new int[] {1, 0, 1});
        menu.openMenu();
        // Item B is disabled, so moving down from A lands on C, and moving on wraps to A; moving
        // up from A wraps to C.
        menu.moveSelection(1);
        assertEquals(2, menu.selectedIndex);
        menu.moveSelection(1);
        assertEquals(0, menu.selectedIndex);
        menu.moveSelection(-1);
        assertEquals(2, menu.selectedIndex);
    }

    @Test
    public void reminderWaitsFromASixthUnderToAThirdOverTheInterval() throws Exception {
        start();
        press(SELECT, RIGHT_SOFT);
        Reminder reminder = screen(Reminder.class);
        int min = Integer.MAX_VALUE, max = 0;
        for (int i = 0; i < 2000; i++) {
            reminder.setCheckInterval(600);
            int target = (Integer) field(reminder, "target");
            min = Math.min(min, target);
            max = Math.max(max, target);
        }
        // For an interval of 600, the target runs from 600 - 600/6 = 500 up to just under 600 +
        // 600/3 = 800. Over 2000 draws it should come within 20 of both ends.
        assertTrue("shortest " + min, min >= 500 && min < 520);
        assertTrue("longest " + max, max <= 799 && max > 780);
    }

    @Test
    public void emptySavedSettingsGiveVolumeZeroAndAMinute() throws Exception {
        start();
        // Loads again from the settings store that start has seeded; the values read back are
        // volume 0 and interval 60.
        base.loadSettings();
        assertEquals(0, base.audioVolume);
        assertEquals(60, base.checkInterval);
    }

    @Test
    public void playerCloserClosesWhenPlaybackEndsOrFails() throws Exception {
        String[] ends = {PlayerListener.END_OF_MEDIA, PlayerListener.STOPPED, PlayerListener.STOPPED_AT_TIME,
            PlayerListener.ERROR, PlayerListener.DEVICE_UNAVAILABLE};
        for (int i = 0; i < ends.length; i++) {
            Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[0]), "audio/amr");
            new PlayerCloser().playerUpdate(player, ends[i], null);
            // Each of these end or failure events closes the player, which then reports CLOSED.
            assertEquals(ends[i], Player.CLOSED, player.getState());
        }
        Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[0]), "audio/amr");
        new PlayerCloser().playerUpdate(player, PlayerListener.STARTED, null);
        // STARTED leaves the player untouched, still in its first, UNREALIZED state.
        assertEquals(Player.UNREALIZED, player.getState());
    }

    private static void assertLines(int lines, int bottom, Font font) {
        // The wrapped lines are centred in a height of 300, so the returned bottom is the top
        // offset plus their height. For two lines of 15 pixels, that is (300 - 30) / 2 + 30 = 165.
        assertEquals((300 - lines * font.getHeight()) / 2 + lines * font.getHeight(), bottom);
    }

    private static byte[] clip(String title) throws Exception {
        // A record with no data and the given title, in the byte form the comparator reads.
        return new AudioRecord(new byte[0], title, "audio/amr").toBytes();
    }
}
