/*
 * Drives the whole app through its screens, one test per job: listing and browsing the seeded
 * clips, previewing, recording and saving, deleting, the reminder, help, alerts, saved settings,
 * exit and the loading screen. Playback is observed only through the "playing N bytes of TYPE at
 * volume V" lines the device prints, which played() and awaitOutput read back after a mark. The
 * helpers at the end add clips, run one record cycle and check that the app has closed both its
 * stores.
 */
package dream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AudioRecord;

/** One test for each job of the app, driven through its screens. */
public class JobsTest extends AppTestCase {

    @Test
    public void startSeedsTheClipsAndListsThemByTitle() throws Exception {
        start();
        Selector list = screen(Selector.class);
        assertEquals("Dream", list.title);
        // Titles are listed in sorted order, while record ids follow the seeding; record 1 holds
        // Lucid with six bytes of data.
        assertEquals(asList("Lucid", "Meditate", "Succeed"), field(list, "labels"));
        AudioRecord lucid = new AudioRecord();
        lucid.fromBytes(base.audioRS.getRecord(1));
        assertEquals("Lucid", lucid.getTitle());
        assertArrayEquals("#!AMR\n".getBytes(), lucid.data);
        assertEquals(5, base.settingRS.getNumRecords());
    }

    @Test
    public void browseWrapsSingleStepsPagesStopAndSelectChecks() throws Exception {
        start();
        Selector list = screen(Selector.class);
        // With three clips, UP from the first row wraps to index 2 and DOWN from the last wraps to
        // 0. RIGHT and LEFT jump to the last and the first row rather than wrapping.
        press(UP);
        assertEquals(2, list.cursorIndex);
        press(DOWN);
        assertEquals(0, list.cursorIndex);
        press(RIGHT);
        assertEquals(2, list.cursorIndex);
        press(LEFT);
        assertEquals(0, list.cursorIndex);
        list.updateSoftKeys();
        assertEquals("Preview", list.rightLabel);
        press(SELECT);
        // The selection maps the record id, as a string, to its title. Once something is checked,
        // the right soft key starts the reminder instead of previewing.
        assertEquals("Lucid", list.selection.get("1"));
        list.updateSoftKeys();
        assertEquals("Start", list.rightLabel);
        press(SELECT);
        assertTrue(list.selection.isEmpty());
    }

    @Test
    public void previewPlaysTheHighlightedClipAtTheVolume() throws Exception {
        start();
        // Zed sorts last, at index 3, so UP from the first row lands on it and the right soft key
        // plays its 9 bytes at the starting volume of 50.
        addClip("Zed", 9);
        int mark = mark();
        press(UP, RIGHT_SOFT);
        awaitOutput(mark, "playing 9 bytes of audio/amr at volume 50");
        base.audioVolume = 30;
        mark = mark();
        press(DOWN);
        // DOWN wraps back to Lucid, and Options item 0 previews it: its 6 seeded bytes at the new
        // volume of 30.
        option(0);
        awaitOutput(mark, "playing 6 bytes of audio/amr at volume 30");
    }

    @Test
    public void recordPreviewCancelAndSaveAClip() throws Exception {
        // The capture player commits the bytes of the file named by capture.file, so this
        // 1234-byte file becomes the recording.
        File file = File.createTempFile("capture", ".amr");
        file.deleteOnExit();
        byte[] sound = new byte[1234];
        sound[0] = 35;
        FileOutputStream out = new FileOutputStream(file);
        out.write(sound);
        out.close();
        System.setProperty("capture.file", file.getPath());
        try {
            start();
            option(1);
            MediaRecorder recorder = screen(MediaRecorder.class);
            record(recorder);
            await(() -> (Boolean) field(recorder, "hasRecording"), "a recording");
            int mark = mark();
            press(SELECT);
            awaitOutput(mark, "playing 1234 bytes of audio/amr");

            option(0);
            TextBox box = screen(TextBox.class);
            // Options item 0 asks for a title of at most 25 characters; Cancel goes back to the
            // recorder without saving.
            assertEquals(25, box.getMaxSize());
            recorder.commandAction(command(box, "Cancel"), box);
            screen(MediaRecorder.class);
            option(0);
            box = screen(TextBox.class);
            box.setString("alpha");
            recorder.commandAction(command(box, "Save"), box);
            assertEquals("Suggestion has been added.", alertText());
            press(RIGHT_SOFT);
            // After the alert is dismissed, the list shows the new title first, since titles
            // compare without regard to case. The clip is stored as record 4, holding the captured
            // bytes and the type audio/amr.
            assertEquals(asList("alpha", "Lucid", "Meditate", "Succeed"), field(screen(Selector.class), "labels"));
            AudioRecord saved = new AudioRecord();
            saved.fromBytes(base.audioRS.getRecord(4));
            assertArrayEquals(sound, saved.data);
            assertEquals("audio/amr", saved.getType());
        } finally {
            // Cleared even when the test fails, so later tests capture nothing and see "Recording
            // failed.".
            System.clearProperty("capture.file");
        }
    }

    @Test
    public void recorderAlertsAndBack() throws Exception {
        start();
        option(1);
        MediaRecorder recorder = screen(MediaRecorder.class);
        option(0);
        // Saving before any recording only raises an alert.
        assertEquals("Please make a recording first.", alertText());
        press(RIGHT_SOFT);
        record(screen(MediaRecorder.class));
        // With capture.file unset, commit writes no bytes, and the recorder reports the capture as
        // a failure.
        assertEquals("Recording failed.", alertText());
        press(RIGHT_SOFT);
        // Stop pressed while the capture player is still being made ends the recording too:
        // holding the stand-in's Manager keeps the recording thread in createPlayer meanwhile.
        synchronized (Manager.class) {
            record(screen(MediaRecorder.class));
        }
        assertEquals("Recording failed.", alertText());
        press(RIGHT_SOFT);
        // Dismissing the alert returns to the same recorder instance, and its Options item 1 leads
        // back to the list.
        assertEquals(recorder, screen(MediaRecorder.class));
        option(1);
        screen(Selector.class);
    }

    @Test
    public void deleteRemovesTheHighlightedClipUntilNoneIsLeft() throws Exception {
        start();
        Selector list = screen(Selector.class);
        // DOWN then SELECT checks Meditate. Deleting it, the highlighted clip, also clears the
        // selection, and two more deletes empty the store.
        press(DOWN, SELECT);
        option(2);
        assertEquals(asList("Lucid", "Succeed"), field(list, "labels"));
        assertTrue(list.selection.isEmpty());
        option(2);
        option(2);
        assertEquals(0, base.audioRS.getNumRecords());
        option(2);
        assertEquals("Nothing to delete.", alertText());
        press(RIGHT_SOFT);
        screen(Selector.class);
        // On the empty list, SELECT, the right soft key and Options item 0 all leave the selection
        // empty.
        press(SELECT, RIGHT_SOFT);
        option(0);
        assertTrue(list.selection.isEmpty());
    }

    @Test
    public void reminderPlaysTheCheckedClipsInTurn() throws Exception {
        start();
        addClip("Alpha", 10);
        addClip("Beta", 20);
        // A short interval lets the reminder play its first clip within await's five seconds.
        base.checkInterval = 2;
        int mark = mark();
        // Checks Alpha (10 bytes) and Beta (20 bytes), which sort at indexes 0 and 1, then starts
        // the reminder.
        press(SELECT, DOWN, SELECT, RIGHT_SOFT);
        screen(Reminder.class);
        await(() -> played(mark).size() == 1, "the clip at the end of the wait");
        awaitPreview(mark, 2);
        awaitPreview(mark, 3);
        List<Integer> sizes = played(mark);
        // The first two plays cover both checked clips in some order, 10 + 20 = 30, and the third
        // repeats the first, so the clips take turns.
        assertEquals(30, sizes.get(0) + sizes.get(1));
        assertEquals(sizes.get(0), sizes.get(2));

        base.audioVolume = 0;
        int silent = mark();
        press(RIGHT_SOFT);
        Thread.sleep(300);
        // At volume 0 the right soft key plays nothing; the 300 ms wait gives a playback thread
        // time to print if one had started.
        assertFalse(outputSince(silent).contains("playing"));
        option(0);
        screen(Selector.class);
    }

    @Test
    public void reminderKeysAdjustIntervalAndVolumeWithinLimits() throws Exception {
        start();
        press(SELECT, RIGHT_SOFT);
        Reminder reminder = screen(Reminder.class);
        // Set directly, so the test starts near the lower end of the interval range.
        base.checkInterval = 240;
        press(DOWN, DOWN);
        assertEquals(180, base.checkInterval);
        press(UP);
        // UP adds 60 back, so each step is 60 and the second DOWN was held at 180.
        assertEquals(240, base.checkInterval);
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        reminder.keyRepeated(RIGHT);
        // From the starting 50, five presses and one key repeat would add 60 in steps of 10, but
        // the volume is held at 100.
        assertEquals(100, base.audioVolume);
        for (int i = 0; i < 10; i++) {
            press(LEFT);
        }
        // Ten steps down from 100 would reach 0, but the volume is held at 10.
        assertEquals(10, base.audioVolume);
    }

    @Test
    public void helpPagesReturnWhereTheyCameFrom() throws Exception {
        start();
        option(3);
        HelpView help = screen(HelpView.class);
        help.commandAction(command(help, "Back"), help);
        option(4);
        help = screen(HelpView.class);
        // Options item 4 shows the About text, and Back returns to the list, as it did from item
        // 3.
        assertTrue(((StringItem) field(help, "textItem")).getText().startsWith("ABOUT\nDream"));
        help.commandAction(command(help, "Back"), help);
        press(SELECT, RIGHT_SOFT);
        screen(Reminder.class);
        // On the reminder screen, Help is Options item 1 and shows the key instructions; Back
        // returns to the reminder rather than to the list.
        option(1);
        help = screen(HelpView.class);
        assertTrue(((StringItem) field(help, "textItem")).getText().startsWith("Use the UP and DOWN"));
        help.commandAction(command(help, "Back"), help);
        screen(Reminder.class);
    }

    @Test
    public void alertsAndConfirmationsRouteOnDismiss() throws Exception {
        start();
        base.showAlert("Hello");
        InfoForm info = screen(InfoForm.class);
        info.updateSoftKeys();
        assertEquals("Back", info.rightLabel);
        press(LEFT_SOFT);
        // An alert offers only Back, on the right, so the left soft key leaves it showing.
        assertEquals(info, base.display.getCurrent());
        press(RIGHT_SOFT);
        screen(Selector.class);

        press(SELECT, RIGHT_SOFT);
        screen(Reminder.class);
        base.showConfirm("Sure?", Base.TO_SELECTOR);
        info = screen(InfoForm.class);
        info.updateSoftKeys();
        assertEquals("Yes", info.leftLabel);
        // A confirmation puts Yes on the left. Yes goes on to the screen named by TO_SELECTOR,
        // even though the reminder was beneath.
        press(LEFT_SOFT);
        screen(Selector.class);

        base.showConfirm("Really?", Base.NO_FORWARD);
        screen(InfoForm.class);
        // With NO_FORWARD, the right soft key simply returns to the screen beneath.
        press(RIGHT_SOFT);
        screen(Selector.class);

        base.showAlert("First");
        screen(InfoForm.class);
        base.lastDisplay = null;
        base.showAlert("Nothing beneath");
        // With no previous screen recorded, dismissing the alert ends the app.
        press(RIGHT_SOFT);
        assertEnded();
    }

    @Test
    public void settingsAreKeptOverExitAndANewStart() throws Exception {
        // Removes the emulator's file record stores under the home folder, so the first start
        // seeds afresh and the second reads what the first saved.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        start("--rms", "file");
        press(SELECT, RIGHT_SOFT);
        screen(Reminder.class);
        // UP adds 60 to the interval and LEFT takes 10 from the volume of 50. Exit from the
        // reminder must save both, since the second start reads 40 and 1860.
        press(UP, LEFT);
        option(2);
        assertEnded();
        start("--rms", "file");
        assertEquals(40, base.audioVolume);
        assertEquals(1860, base.checkInterval);
    }

    @Test
    public void exitFromTheListOrTheReminderClosesBothStores() throws Exception {
        start();
        // Exit is Options item 5 on the list and item 2 on the reminder.
        option(5);
        assertEnded();
        start();
        press(SELECT, RIGHT_SOFT);
        screen(Reminder.class);
        option(2);
        assertEnded();
    }

    @Test
    public void loadingScreenSweepsShowsProgressAndCancels() throws Exception {
        start();
        base.startLoadMonitor("Working");
        LoadMonitor monitor = screen(LoadMonitor.class);
        double first = monitor.progress;
        // Until a progress is given, the monitor sweeps: progress stays negative and keeps
        // changing.
        await(() -> monitor.progress < 0 && monitor.progress != first, "the sweep");
        base.updateLoadingProgress(0.5);
        // Waits through a few sweep steps to show that a set progress is no longer overwritten.
        Thread.sleep(250);
        assertEquals(0.5, monitor.progress, 0);
        // A progress above 1 is held at 1.0.
        base.updateLoadingProgress(2);
        assertEquals(1.0, monitor.progress, 0);
        base.setLoadAction("Saving");
        assertEquals("Saving", monitor.message);
        press(RIGHT_SOFT);
        screen(Selector.class);
        assertNull(base.loadMonitor);
        Thread worker = (Thread) field(monitor, "worker");
        // Cancel clears base.loadMonitor and returns to the list, and the sweep thread must then
        // finish.
        await(() -> !worker.isAlive(), "the sweep to stop");

        base.startLoadMonitor();
        screen(LoadMonitor.class);
        base.lastDisplay = null;
        press(RIGHT_SOFT);
        // With no screen to return to, cancelling ends the app.
        assertEnded();
    }

    private void addClip(String title, int size) throws Exception {
        byte[] bytes = new AudioRecord(new byte[size], title, "audio/amr").toBytes();
        base.audioRS.addRecord(bytes, 0, bytes.length);
        // The list keeps its own labels, so it is reloaded after the store is written directly.
        screen(Selector.class).reloadRecords();
    }

    private void record(MediaRecorder recorder) throws Exception {
        // One record cycle: wait until idle, start with the right soft key, wait until recording,
        // then stop with the same key.
        await(() -> !(Boolean) field(recorder, "recording"), "the recorder to be idle");
        press(RIGHT_SOFT);
        await(() -> (Boolean) field(recorder, "recording"), "recording");
        press(RIGHT_SOFT);
    }

    private void awaitPreview(int mark, int count) throws Exception {
        press(RIGHT_SOFT);
        await(() -> played(mark).size() >= count, "preview " + count);
    }

    private static List<Integer> played(int mark) {
        List<Integer> sizes = new ArrayList<Integer>();
        // Collects, in order, the byte counts of every playback printed since the mark.
        Matcher m = Pattern.compile("playing (\\d+) bytes").matcher(outputSince(mark));
        while (m.find()) {
            sizes.add(Integer.valueOf(m.group(1)));
        }
        return sizes;
    }

    private void assertEnded() throws Exception {
        await(() -> MIDletBridge.getCurrentMIDlet() != base, "the app to end");
        for (RecordStore store : new RecordStore[] {base.audioRS, base.settingRS}) {
            try {
                // Any call on a closed record store throws RecordStoreNotOpenException, so
                // reaching fail means exit left that store open.
                store.getNumRecords();
                fail("store left open");
            } catch (RecordStoreNotOpenException e) {
                // closed, as it should be
            }
        }
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }
}
