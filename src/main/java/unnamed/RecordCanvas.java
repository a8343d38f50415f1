/*
 * Records microphone audio on a background thread and lets the user preview it or save it with a
 * short description. The right soft key starts a thread that runs run(), which captures into an
 * in-memory stream until the static keepRecording flag is cleared, then keeps the bytes and
 * content type. The menu's Save opens a TextBox whose save command wraps those bytes in an
 * AudioRecord and appends it to base.audioRS. The static accessors at the end let other code read
 * the private recording state.
 */
package unnamed;

import dream.Base;
import dream.PreviewThread;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

final public class RecordCanvas extends ListMenuCanvas implements CommandListener {
    /**
     * Holds the last committed recording; set only when the capture produced at least 3 bytes, and
     * cleared by the Back menu item.
     */
    private byte audioData[] = null;
    private Player player;
    private boolean recording = false;
    private boolean hasRecording = false;
    private Base base;
    private Thread recordThread;
    private String contentType;
    /**
     * Static, so the flag is shared by every RecordCanvas; run() polls it every 250 ms and stops
     * capturing once it is false.
     */
    private static boolean keepRecording;
    private Command saveCommand = new Command("Save",Command.ITEM,1);
    private Command cancelCommand = new Command("Cancel",Command.CANCEL,2);
    private String menuLabels[] = { "Save", "Back" };
    private int menuEnabled[] = { 1, 1, 1, 1 };
    public TextBox descriptionBox;

    public RecordCanvas(Base base) {
        super();
        this.base = base;

        // setItems sizes the dropdown to the widest label, but never narrower than a third of the
        // screen.
        setItems(menuLabels, menuEnabled);
    }

    public final void paint(Graphics g) {
        fillBackground(g, Base.BGCOLOR);

        g.setFont(softKeyFont);
        g.setColor(0xFFFFFF);

        String status = "Ready to record.";
        if (recording) {
            status = "Recording...";
        }

        g.drawString(status, screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.BASELINE);

        // drawMenu returns at once while the menu is closed; drawFrame runs last and calls
        // updateSoftKeys, so the labels follow the recording state on each repaint.
        drawMenu(g);
        drawFrame(g);
    }

    public final void commandAction(Command c, Displayable d) {
        // Commands are acted on only when they come from the current description box.
        if(c == saveCommand && d == descriptionBox){
        	try{
        		// Packages the captured bytes, the typed description and the content type from the
        		// last commit; any failure here shows an alert instead of adding a record.
        		AudioRecord audioRecord = new AudioRecord(audioData,descriptionBox.getString(),contentType);
            	byte record[] = audioRecord.toBytes();
            	base.audioRS.addRecord(record,0,record.length);
            	base.showAlert("Suggestion has been added.",Base.TO_SELECTOR);
        	}catch(Exception e){
        		base.showAlert("Could not add record",Base.TO_SELECTOR);
        		e.printStackTrace();
        	}
        }else if(c == cancelCommand && d == descriptionBox){
        	base.display.setCurrent(this);
        }
    }
    
    private void clearAudio() {
        audioData = null;
    }

    /**
     * While recording only Stop is shown, matching onKeyPressed, which ignores the left soft key
     * during a capture.
     */
    public final void updateSoftKeys() {
        leftLabel = "Options";
        if (recording) {
            rightLabel = "Stop";
            centerLabel = "";
            leftLabel = "";
        } else if (hasRecording) {
            rightLabel = "Record";
            centerLabel = "Preview";
        } else {
            rightLabel = "Record";
            centerLabel = "";
        }
    }

    public final void onKeyPressed(int keyCode) {
        if (keyCode == softKeyLeft) {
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
            if (hasRecording) {
                startPlayback();
            }
        }
    }

    public final void onKeyRepeated(int keyCode) {
    }

    /**
     * Indexes follow menuLabels: 0 is Save, 1 is Back.
     */
    public final void onMenuItemSelected(int index) {
        switch (index) {
        case 0:
            if(hasRecording){
            	showDescriptionBox();
            }else{
            	base.showAlert("Please make a recording first.");
            }
            break;
        case 1:
            clearAudio();
            base.showSelector();
            break;
        }
    }
    private void showDescriptionBox(){
    	// The description is limited to 25 characters of any kind.
    	descriptionBox = new TextBox("Description","",25,TextField.ANY);
        descriptionBox.addCommand(saveCommand);
        descriptionBox.addCommand(cancelCommand);
        descriptionBox.setCommandListener(this);
        base.showScreen(descriptionBox);
    }
    private void startPlayback() {
        new PreviewThread(this).start();
    }

    private void startRecording() {
        if (Base.DEBUG) {
            System.out.println("start recording");
        }
        try {
            // start recording thread
            recordThread = new Thread(this);
            // Set before the thread starts, so a Stop pressed while the player is still being made
            // ends the loop.
            keepRecording = true;
            recordThread.start();
        } catch (Exception e) {
            // do nothing
        }

    }

    private void stopRecording() {
        if (Base.DEBUG) {
            System.out.println("stop recording");
        }
        keepRecording = false;
        recording = false;
    }

    public final void run() {
        try { // Memory Error Handling
            // Set and painted before the player is created, so "Recording..." shows while the
            // capture device is still being opened.
            recording = true;
            repaint();
            player = Manager.createPlayer("capture://audio?encoding=amr");
            // The player must be realized before getControl can return its RecordControl.
            player.realize();

            RecordControl recordControl = (RecordControl) player
                    .getControl("RecordControl");
            ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            recordControl.setRecordStream(recordStream);

            recordControl.startRecord();
            player.start();

            // stopRecording only clears the flag, so the capture ends within about 250 ms of Stop
            // being pressed.
            while (keepRecording) {
                Thread.sleep(250);
            }
            recording = false;

            try {
                recordControl.stopRecord();
                recordControl.commit();
                // The content type is read after commit and later stored alongside the bytes in
                // the saved record.
                contentType = recordControl.getContentType();
                player.close();
                player = null;

                // A stream of fewer than 3 bytes counts as a failed capture; hasRecording goes
                // false, which blocks Preview and makes Save show an alert.
                if (recordStream.size() < 3) {
                    base.showAlert("Recording failed.");
                    hasRecording = false;
                } else {
                    audioData = recordStream.toByteArray();
                    hasRecording = true;
                }
                recordStream.reset();
            } catch (OutOfMemoryError ome) {
                base.showAlert("Your device does not have enough memory to perform"
                        + " this operation.",Base.TO_SELECTOR);
            } catch (Exception e) {
                e.printStackTrace();
                base.showAlert("Unable to save recordings.",Base.TO_SELECTOR);
            }

        } catch (OutOfMemoryError ome) {
            base.showAlert("Your device does not have enough memory to perform"
                    + " this operation.",Base.TO_SELECTOR);
        } catch (Exception e) {
            base.showAlert("Unable to start recording process.",Base.TO_SELECTOR);
            e.printStackTrace();
        }
        // The capture player is released on the error paths too, so the microphone is free again.
        if (player != null) {
            player.close();
            player = null;
        }
        // Reset on every path, so the status returns to "Ready to record." even after an error.
        recording = false;
        repaint();
    }

	/**
	 * These static accessors give code outside the class read access to a canvas's audio bytes,
	 * content type and Base.
	 */
	public static byte[] getAudioData(RecordCanvas canvas) {
		return canvas.audioData;
	}

	public static String getContentType(RecordCanvas canvas) {
		return canvas.contentType;
	}
	public static Base getBase(RecordCanvas canvas){
		return canvas.base;
	}
}
