/*
 * Plays a recording taken from either a MediaRecorder or a RecordCanvas. Each public constructor
 * pulls the audio bytes, the content type and the Base through that class's static accessors and
 * hands them to the private constructor. run() wraps the bytes in a stream, makes a Player,
 * realizes it, attaches a PlayerCloser and starts it. Any failure ends as an alert on the Base
 * instead of escaping the thread.
 */
package dream;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.PlayerCloser;
import unnamed.RecordCanvas;

/**
 * Plays the current recording once on its own thread, so the key handler does not block during
 * realize and start.
 */
public final class PreviewThread extends Thread
{    
    public final void run() {
        try {
            // audioData is read when the thread is made. It must not be null, which startPreview
            // ensures through hasRecording.
            ByteArrayInputStream input = new ByteArrayInputStream(audioData);
            Player player = Manager.createPlayer(input, contentType);
            player.realize();
            // The listener is added before start, so it is in place when playback ends. RulesTest
            // shows PlayerCloser closing the player on end and error events.
            player.addPlayerListener(new PlayerCloser());
            player.start();
        } catch (OutOfMemoryError e) {
            base.showAlert("Your device does not have enough memory to perform this operation.");
        } catch (Exception e) {
            e.printStackTrace();
            base.showAlert("Unable to preview media.");
        } catch (Error error) {
            base.showAlert("Unable to preview media.");
        }
    }
    private final byte[] audioData;
    private final String contentType;
    private final Base base;
    
    public PreviewThread(MediaRecorder recorder) {
        this(MediaRecorder.getAudioData(recorder), MediaRecorder.getContentType(recorder), MediaRecorder.getBase(recorder));
    }

    public PreviewThread(RecordCanvas recorder) {
        this(RecordCanvas.getAudioData(recorder), RecordCanvas.getContentType(recorder), RecordCanvas.getBase(recorder));
    }

    private PreviewThread(byte[] audioData, String contentType, Base base) {
        this.audioData = audioData;
        this.contentType = contentType;
        this.base = base;
    }
}
