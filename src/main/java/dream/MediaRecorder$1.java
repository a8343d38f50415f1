package dream;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.PlayerCloser;

/**
 * Plays the current recording once on its own thread, so the key handler does not block during
 * realize and start.
 */
public final class MediaRecorder$1 extends Thread
{    
    public final void run() {
        try {
            // audioData is read when the thread runs. It must not be null, which startPreview
            // ensures through hasRecording.
            ByteArrayInputStream input = new ByteArrayInputStream(MediaRecorder.getAudioData(recorder));
            Player player = Manager.createPlayer(input, MediaRecorder.getContentType(recorder));
            player.realize();
            player.addPlayerListener(new PlayerCloser());
            player.start();
        } catch (OutOfMemoryError e) {
            MediaRecorder.getBase(recorder).showAlert("Your device does not have enough memory to perform this operation.");
        } catch (Exception e) {
            e.printStackTrace();
            MediaRecorder.getBase(recorder).showAlert("Unable to preview media.");
        } catch (Error error) {
            MediaRecorder.getBase(recorder).showAlert("Unable to preview media.");
        }
    }
    private final MediaRecorder recorder;
    
    public MediaRecorder$1(MediaRecorder reccanvas) {
        recorder = reccanvas;
    }
}
