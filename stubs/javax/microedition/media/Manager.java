/*
 * Stand-in for the phone's audio device (JSR-135): hands out DevicePlayer, a capture player for
 * the microphone and a playback player for the speaker. The microphone is handed out to one
 * caller at a time.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static synchronized Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null || !locator.startsWith("capture://audio")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        return new DevicePlayer(null, "audio/amr");
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        return new DevicePlayer(stream, type);
    }
}
