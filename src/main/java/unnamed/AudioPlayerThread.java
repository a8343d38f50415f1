package unnamed;

import dream.Base;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one stored clip on its own thread; errors become an alert.
 */
public final class AudioPlayerThread extends Thread {

	private Base base;
	private int recordId;
	/**
	 * Reported in the alert to show which step failed: 0 reading, 2 stream, 3 create/realize, 4
	 * volume, 5 listener/start.
	 */
	private int stage = 0;

	public AudioPlayerThread (Base base, int recordId) {

		this.base = base;
		this.recordId = recordId;

	}

	public final void run () {

		Player player = null;

		try {

            // Init variables
            AudioRecord audio = new AudioRecord ();

            // Fetch the file from the database
            audio.fromBytes (base.audioRS.getRecord(recordId));
            String type = audio.getType();
            stage = 2;

            // Prepare byte-wise stream
            ByteArrayInputStream stream = new ByteArrayInputStream(audio.data);

            if (Base.DEBUG) {
                System.out.println(recordId + " : " + stream.available() + " : " + type);
            }

            stage = 3;
            player = Manager.createPlayer(stream, type);
            player.realize();

            stage = 4;
            // If the player has no VolumeControl, getControl returns null and the failure is
            // reported as stage 4.
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(base.audioVolume);

            stage = 5;
            // The listener closes the player when playback finishes; it is added before start so
            // that the end of a short clip is not missed.
            player.addPlayerListener (new PlayerCloser());
            player.start();

        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
            base.showAlert("Unable to play audio. (" + stage + ") " + e.toString());
            e.printStackTrace();
		}

	}

}
