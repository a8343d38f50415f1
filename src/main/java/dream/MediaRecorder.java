/*
 * Records a spoken clip and stores it as an AudioRecord in base.audioRS. The right soft key
 * toggles recording: startRecording launches run on a new thread, which captures AMR audio into
 * memory until stopRecording clears the static keepRecording flag, then keeps the bytes and
 * content type. The options menu either opens a description TextBox, whose Save command writes the
 * record and returns to the selector, or goes back. PreviewThread plays the captured bytes through
 * the static accessors, and recording and hasRecording drive the soft-key labels and painted text.
 */
package dream;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

import unnamed.AudioRecord;
import unnamed.ListMenuCanvas;

public class MediaRecorder extends ListMenuCanvas implements CommandListener
{

    private byte[] audioData = null;
    private String contentType;
    private Player player;
    private Base base;
    private boolean recording = false;
    private boolean hasRecording = false;
    private Thread recordThread;
    /**
     * Static, so the flag is shared by every instance; run polls it every 250 ms.
     */
    private static boolean keepRecording;
    public TextBox descriptionBox;
    private Command saveCommand = new Command("Save", Command.ITEM, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    /**
     * Menu order must match the indexes handled in onMenuItemSelected: 0 saves, 1 goes back.
     */
    private String[] menuLabels = {"Save", "Back"};
    private int[] menuFlags = {1, 1, 1, 1};

    public MediaRecorder(Base base) {
        this.base = base;        

        //set menus
        setItems(menuLabels, menuFlags);
    }

    public void paint(Graphics g) {
        fillBackground(g, base.BGCOLOR);

        //draw text
        g.setFont(softKeyFont);
        g.setColor(0xffffff);
        String text = "Ready to record.";
        if (recording) {
            text = "Recording...";
        }
        g.drawString(text, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);

        drawMenu(g);
        drawFrame(g);
    }

    public void commandAction(Command cmd, Displayable dis) {
        // Saves the last captured bytes with the typed description; success and failure both show
        // an alert that forwards to the selector.
        if (cmd == saveCommand && dis == descriptionBox) {
            try {
                AudioRecord audioRecord = new AudioRecord(audioData, descriptionBox.getString(), contentType);
                byte[] bytes = audioRecord.toBytes();
                base.audioRS.addRecord(bytes, 0, bytes.length);
                base.showAlert("Suggestion has been added.", base.TO_SELECTOR);                
            } catch (Exception e) {
                base.showAlert("Could not add record", base.TO_SELECTOR);
                e.printStackTrace();
            }
        } else if (cmd == cancelCommand && dis == descriptionBox) {
            // Cancel returns to the recorder with the captured audio kept, so Save can be tried
            // again.
            base.display.setCurrent(this);
        }
    }

    public final void clearAudio() {
        audioData = null;
    }

    /**
     * While recording only Stop is offered; Preview appears in the centre only after a capture
     * succeeded.
     */
    public final void updateSoftKeys() {
        leftLabel = "Options";
        if (recording) {
            rightLabel = "Stop";
            centerLabel = "";
            leftLabel = "";
        } else {
            if (hasRecording) {
                rightLabel = "Record";
                centerLabel = "Preview";
            } else {
                rightLabel = "Record";
                centerLabel = "";
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        //left menu pressed?
        if (keyCode == softKeyLeft) {
            // The options menu is blocked during recording, so Save cannot reach a capture still
            // in progress.
            if (!recording) {
                openMenu();
            }
        } else if (keyCode == softKeyRight) {
            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (keyCode == playKey) {
            // Preview is ignored until hasRecording is set by a capture of at least 3 bytes.
            if (hasRecording) {
                startPreview();
            }
        }
    }
    
    public final void onKeyRepeated(int keyCode) {
    }

    public final void onMenuItemSelected(int index) {
        switch (index) {
            case 0:
                //save command pressed
                if (hasRecording) {
                    showDescriptionBox();    //show description form
                } else {
                    base.showAlert("Please make a recording first.");
                }
                break;

            case 1:
                //back pressed
                clearAudio();
                base.showSelector();
                break;
        }
    }

    public final void showDescriptionBox() {
        // Description is limited to 25 characters; constraint 0 is TextField.ANY, allowing any
        // text.
        descriptionBox = new TextBox("Description", "", 25, 0);
        descriptionBox.addCommand(saveCommand);
        descriptionBox.addCommand(cancelCommand);
        descriptionBox.setCommandListener(this);
        base.showScreen(descriptionBox);
    }

    public final void startPreview() {
        // Each press starts a separate PreviewThread.
        PreviewThread preview = new PreviewThread(this);
        preview.start();
    }

    public final void startRecording() {
        if (base.DEBUG) {
            System.out.println("start recording");
        }

        try {
            recordThread = new Thread(this);
            // Set before the thread starts, so a Stop pressed while the player is still being made
            // ends the loop.
            keepRecording = true;
            recordThread.start();
        } catch (Exception exception) {
        }
    }

    public final void stopRecording() {
        if (base.DEBUG) {
            System.out.println("stop recording");
        }
        keepRecording = false;
        // recording is cleared here as well so the label changes at once, before run leaves its
        // sleep loop.
        recording = false;
    }

    public void run() {
        try {
            // Set inside the thread, so paint shows Recording... while the player is still being
            // created.
            recording = true;
            repaint();

            player = Manager.createPlayer("capture://audio?encoding=amr");
            player.realize();

            // Capture goes into an in-memory stream, so the whole clip stays on the heap; a long
            // one can raise the OutOfMemoryError handled below.
            RecordControl control = (RecordControl) player.getControl("RecordControl");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            control.setRecordStream(output);
            control.startRecord();
            player.start();

            while(keepRecording) {
                Thread.sleep(250);        
            }

            recording = false;
            try {
                control.stopRecord();
                control.commit();
                // The content type is read from the control after commit and stored later with the
                // bytes.
                contentType = control.getContentType();
                player.close();
                    
                player = null;

                // Fewer than 3 bytes counts as a failed capture: an empty stream, for example,
                // raises an alert and sets hasRecording false while any earlier audioData stays.
                if (output.size() < 3) {
                    base.showAlert("Recording failed.");
                    hasRecording = false;
                } else {
                    audioData = output.toByteArray();
                    hasRecording = true;
                }

                //clear temporary recording
                output.reset();

            } catch (OutOfMemoryError e) {
                base.showAlert("Your device does not have enough memory to perform this operation.", base.TO_SELECTOR);
            } catch (Exception e) {
                e.printStackTrace();
                base.showAlert("Unable to save recordings.", base.TO_SELECTOR);
            }
        } catch (OutOfMemoryError e) {
            base.showAlert("Your device does not have enough memory to perform this operation.", base.TO_SELECTOR);
        } catch (Exception exception) {
            base.showAlert("Unable to start recording process.", base.TO_SELECTOR);
            exception.printStackTrace();
        }

        // The capture player is released on the error paths too, so the microphone is free again.
        if (player != null) {
            player.close();
            player = null;
        }

        // Always reached, so the screen returns to Ready to record. after success or failure.
        recording = false;
        repaint();
    }
    
    /**
     * Static accessors that give PreviewThread access to the private fields.
     */
    public static byte[] getAudioData(MediaRecorder media) {
        // Null before the first successful capture and after clearAudio.
        return media.audioData;
    }

    public static String getContentType(MediaRecorder media) {
        return media.contentType;
    }

    public static Base getBase(MediaRecorder media) {
        return media.base;
    }
}
