/*
 * Closes a player once playback ends, is stopped, fails or loses its device, so a player started
 * elsewhere is released without the starter keeping it; start and device-available events leave it
 * open.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerCloser implements PlayerListener {

	private static void closePlayer(Player p) {

        try {
            // Close failures are ignored, since the player is being discarded.
            p.close();
        } catch (Exception e) {
            // ignore exception
        }

	}

	public final void playerUpdate(Player player, String event, Object eventData) {

        try {

            if (event.equals(PlayerListener.STOPPED)
                    || event.equals(PlayerListener.STOPPED_AT_TIME)
                    || event.equals(PlayerListener.ERROR))
            {
                closePlayer(player);

            } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
                closePlayer(player);

            } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                closePlayer(player);

            } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {

                // do nothing

            } else if (event.equals(PlayerListener.STARTED)) {

                // do nothing

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

	}

}
