/*
 * Acts as the MIDlet and the hub every screen calls back into. It opens the audio and settings
 * record stores, adds three bundled clips to an empty audio store, loads volume and interval, then
 * shows the selector. Screen changes go through showScreen, which does nothing while an InfoForm
 * message is up. showMessage and startLoadMonitor record the screen to return to in lastDisplay,
 * which hideAlert and loadCancelled restore, exiting when it is null. destroyApp writes volume and
 * interval back to settings records 1 and 2.
 */
package dream;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AudioRecord;

public class Base extends MIDlet
{

    public static boolean DEBUG = false;
    public static int BGCOLOR = 0x000000;
    public static int SHADOWCOLOR = 0x333333;
    public static int BARCOLOR = 0x333333;
    public static int TEXTCOLOR = 0x666666;
    public static int HILITE_COLOR = 0xffcc00;
    public static int MAIN_COLOR = 0xff0000;
    public static String AUDIO_TABLE = "AudiRecord";
    public static String SETTING_TABLE = "Settings";
    public static String[] MONTH = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    public static String[] AM_PM = {"AM", "PM"};
    /**
     * Values for alertForward: NO_FORWARD makes hideAlert return to lastDisplay, TO_SELECTOR makes
     * it open the selector.
     */
    public static int NO_FORWARD = 0;
    public static int TO_SELECTOR = 1;
    /**
     * Record IDs in the settings store; RMS numbers records from 1, so these are the first two of
     * the five empty records loadSettings creates.
     */
    public static int VOLUME_IX = 1;
    public static int INTERVAL_IX = 2;
    public static int HELP_ABOUT = 0;
    public static int HELP_SELECTOR = 1;
    public static int HELP_REMINDER = 2;
    public int audioVolume = 50;
    /**
     * Default of 1800, kept for the whole first session because a freshly created settings store
     * is not read back.
     */
    public int checkInterval = 30 * 60;
    /**
     * Set by showMessage and cleared by hideAlert; showScreen and startLoadMonitor test it.
     */
    public InfoForm info = null;
    public Display display;
    public Displayable lastDisplay;
    public Displayable settingsCaller;
    public LoadMonitor loadMonitor;
    public Reminder reminder;
    public Selector selector;
    public HelpView help;
    public static String brand = "other";
    public static String APPNAME = "";
    private int alertForward;
    public boolean paused = false;
    public java.util.Vector seq = new java.util.Vector();
    public int last = -1;
    public RecordStore audioRS;
    public RecordStore settingRS;

    public Base() {
        display = Display.getDisplay(this);
        APPNAME = getAppProperty("MIDlet-Name");
        try {
            audioRS = RecordStore.openRecordStore(AUDIO_TABLE, true);

            //check if empty store
            if (audioRS.getNumRecords() == 0) { 
                // Clips are added only when the store has no records, so this happens once; a clip
                // whose resource fails to load is skipped silently.
                addAudioRecord("Lucid", "/lucid.amr", "audio/amr");
                addAudioRecord("Succeed", "/succeed.amr", "audio/amr");
                addAudioRecord("Meditate", "/meditate.amr", "audio/amr");
            }
        } catch (Exception e) {
            // This sets info, so the showSelector call below builds the selector but leaves the
            // alert on screen.
            showAlert("Unable to retreive data. " + e.toString());
        }

        loadSettings();
        showSelector();
    }

    /**
     * Reads the whole resource into a buffer sized by available() with one read call. It wraps the
     * bytes in an AudioRecord with label and MIME type and appends the serialized form to audioRS;
     * any exception is swallowed and nothing is added.
     */
    private void addAudioRecord(String description, String url, String contentType) {
        InputStream input = null;
        try {
            input = getClass().getResourceAsStream(url);
            byte[] bytes = new byte[input.available()];
            input.read(bytes);

            AudioRecord record = new AudioRecord(bytes, description, contentType);
            byte[] stream = record.toBytes();

            if (DEBUG) {
                System.out.println(description + " : " + bytes.length + " : " + stream.length);
            }
            audioRS.addRecord(stream, 0, stream.length);
        } catch (Exception e) {
        } finally {
            // If getResourceAsStream returned null, close throws a NullPointerException that this
            // catch absorbs.
            try {
                input.close();
            } catch (Exception e) {
            }
        }
    }

    public void loadSettings() {
        try {
            settingRS = RecordStore.openRecordStore(SETTING_TABLE, true);

            // A new store gets five empty records so that IDs 1 to 5 exist for later setRecord
            // calls such as those in destroyApp.
            if (settingRS.getNumRecords() == 0) {
                settingRS.addRecord(null, 0, 0);
                settingRS.addRecord(null, 0, 0);
                settingRS.addRecord(null, 0, 0);
                settingRS.addRecord(null, 0, 0);
                settingRS.addRecord(null, 0, 0);
            } else {
                byte[] bytes;
                bytes = settingRS.getRecord(VOLUME_IX);
                // Values are stored as decimal text, so the record "45" gives 45. An empty record
                // gives volume 0 and interval 60, and non-numeric text throws
                // NumberFormatException, caught below with later fields left unchanged.
                audioVolume = (bytes == null || bytes.length == 0 ? 0 : Integer.parseInt(new String(bytes)));

                bytes = settingRS.getRecord(INTERVAL_IX);
                checkInterval = (bytes == null || bytes.length == 0 ? 60 : Integer.parseInt(new String(bytes)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one Selector across calls and drops the HelpView reference once help is left.
     */
    public void showSelector() {
        if (selector == null) {
            selector = new Selector(this);
        }
        showScreen(selector);
        help = null;
    }

    public void showHelp(int sourceID) {
        help = new HelpView(this, sourceID);
        showScreen(help);
    }

    public void startReminder() {
        last = -1;
        if (reminder == null) {
            reminder = new Reminder(this);
        }
        showScreen(reminder);
        help = null;
    }

    public void deleteRS(String key) {
        try {
            RecordStore.deleteRecordStore(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While info is set the request is ignored, so a visible message cannot be covered by another
     * screen.
     */
    public void showScreen(Displayable newScreen) {
        if (info == null) {
            display.setCurrent(newScreen);
        }
    }

    public void startLoadMonitor() {
        startLoadMonitor("LOADING");
    }

    public void startLoadMonitor(String action) {
        loadMonitor = new LoadMonitor(this, action);
        // lastDisplay is taken only when no message is up, so cancelling returns to the underlying
        // screen rather than the InfoForm.
        if (info == null) {
            lastDisplay = display.getCurrent();
        }
        display.setCurrent(loadMonitor);
        loadMonitor.begin(action);
    }

    public void stopLoadMonitor() {
        if (loadMonitor != null) {
            loadMonitor.stop();
        }
        loadMonitor = null;
    }

    public void loadCancelled() {
        if (lastDisplay != null) {
            stopLoadMonitor();
            display.setCurrent(lastDisplay);
        } else {
            exitApp();
        }
    }

    public void setLoadAction(String action) {
        if (loadMonitor != null) {
            loadMonitor.message = action;
        }
    }

    public void updateLoadingProgress(double percent) {
        if (loadMonitor != null) {
            loadMonitor.setProgress(percent);
        }
    }

    public void startApp() {
        paused = false;
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean destroy) {

        //save settings
        try {
            if (DEBUG) {
                System.out.println("Save setting: " + checkInterval + " : " + audioVolume + " : " + settingRS.toString());
            }

            // Values are saved as decimal strings; value.length() serves as the byte count because
            // digits and minus sign are single-byte characters.
            String value = audioVolume + "";
            // Records 1 and 2 must already exist from loadSettings; if settingRS was never opened
            // the exception is printed and closing still proceeds.
            settingRS.setRecord(VOLUME_IX, value.getBytes(), 0, value.length());

            value = checkInterval + "";
            settingRS.setRecord(INTERVAL_IX, value.getBytes(), 0, value.length());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            audioRS.closeRecordStore();
        } catch (Exception e) {
        }

        try {
            settingRS.closeRecordStore();
        } catch (Exception e) {
        }

        display.setCurrent(null);
        notifyDestroyed();
    }

    public void showAlert(String message) {
        showMessage(message, NO_FORWARD, InfoForm.ALERT);
    }

    public void showAlert(String message, int forwardID) {
        showMessage(message, forwardID, InfoForm.ALERT);
    }

    public void showConfirm(String message, int forwardID) {
        showMessage(message, forwardID, InfoForm.CONFIRM);
    }

    /**
     * The current screen becomes lastDisplay unless its class name contains LoadMonitor or
     * InfoForm, so returning from the message skips transient screens. One InfoForm is reused
     * while info is set.
     */
    public void showMessage(String message, int forwardID, int messageType) {
        if (display.getCurrent() != null) {
            try {
                String cls = display.getCurrent().getClass().getName();
                if (cls.indexOf("LoadMonitor") == -1 && cls.indexOf("InfoForm") == -1) {
                    lastDisplay = display.getCurrent();
                }
            } catch (Exception e) {
            }
        }

        alertForward = forwardID;

        if (info == null) {
            info = new InfoForm(this);
        }
        info.show(message, messageType);
    }

    /**
     * isOkay is not consulted; info is cleared first so the showScreen inside showSelector is not
     * blocked. TO_SELECTOR opens the selector, otherwise lastDisplay is restored, and with neither
     * the application exits.
     */
    public void hideAlert(boolean isOkay) {
        info = null;

        if (alertForward == TO_SELECTOR) {
            System.out.println("there");
            showSelector();
        } else if (lastDisplay != null) {
            System.out.println("here");
            display.setCurrent(lastDisplay);
        } else {
            exitApp();
        }
    }

    public void exitApp() {
        destroyApp(false);
    }
}
