/*
 * Base class for the app tests. start() launches the MIDlet in the headless emulator and waits for
 * the opening Selector; screen, press and option then drive the UI, and await polls for each
 * effect. All standard output is copied into one shared buffer, so a test takes mark() before an
 * action and reads or awaits outputSince(mark) afterwards. exit() ends the app after each test
 * unless it has already ended.
 */
package dream;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ListMenuCanvas;

/**
 * Starts dream.Base in MicroEmulator's headless host, as the README's start command does, and
 * drives its screens with the default device's key codes.
 */
public abstract class AppTestCase {

    /**
     * Negative key codes of the default device: the soft keys, select and the four arrows, passed
     * straight to keyPressed.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        // Runs once, when the class loads, so OUT gathers the output of every test in the run. A
        // mark is therefore an offset into a growing buffer and is seldom zero.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                OUT.write(b);
            }
        }, true));
    }

    protected Base base;

    protected void start(String... extra) throws Exception {
        // The system class loader lets the cast to Base below see the same class the emulator
        // loaded. The MIDlet class name is put last, after any extra options such as --rms file.
        String[] args = {"--appclassloader", "system", "--propertiesjad", "src/main/resources/dream.jad"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "dream.Base";
        Headless.main(all);
        base = (Base) MIDletBridge.getCurrentMIDlet();
        screen(Selector.class);
    }

    @After
    public void exit() {
        // Skips the call when the app has already ended, as it has in the exit tests.
        if (base != null && MIDletBridge.getCurrentMIDlet() == base) {
            base.exitApp();
        }
    }

    /** Waits for the display to show a screen of the given class, and returns it. */
    protected <T> T screen(Class<T> type) throws Exception {
        await(() -> type.isInstance(base.display.getCurrent()),
                "screen " + type.getSimpleName() + ", showing " + base.display.getCurrent());
        return type.cast(base.display.getCurrent());
    }

    /** Presses the keys, one after another, on whatever canvas is showing. */
    protected void press(int... keys) throws Exception {
        for (int key : keys) {
            // Each key first waits for the current screen to be a ListMenuCanvas, so a press after
            // a screen change lands on the new screen or times out.
            screen(ListMenuCanvas.class).keyPressed(key);
        }
    }

    /** Opens the Options menu and picks its item at the given index. */
    protected void option(int index) throws Exception {
        // The left soft key opens the menu on its first item; option(2), for example, is
        // LEFT_SOFT, DOWN, DOWN, SELECT.
        press(LEFT_SOFT);
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    protected static void await(Callable<Boolean> condition, String what) throws Exception {
        // Polls every 20 ms for up to 5 seconds; the assertion fails the test on the first check
        // after the deadline.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static int mark() {
        return OUT.size();
    }

    protected static String outputSince(int mark) {
        return OUT.toString().substring(mark);
    }

    /** Waits for standard output, since the mark, to hold the given text. */
    protected static void awaitOutput(int mark, String text) throws Exception {
        await(() -> outputSince(mark).contains(text), "output \"" + text + "\" in \"" + outputSince(mark) + "\"");
    }

    protected String alertText() throws Exception {
        return (String) field(screen(InfoForm.class), "message");
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the search walks up the superclass
        // chain. A name found in no class ends in NoSuchFieldException.
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static Command command(Displayable screen, String label) throws Exception {
        // getCommands is not public on Displayable, so it is reached by reflection; the first
        // command whose label matches is returned.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }
}
