/*
 * Stand-in for the phone's audio device (JSR-135). With a stream it is the speaker: start()
 * returns at once, a thread reads the whole stream, prints "playing N bytes of TYPE at volume V"
 * and tells END_OF_MEDIA to the listeners, also to one added after the end. Without a stream it
 * is the microphone: its RecordControl commits the bytes of the file named by the system
 * property capture.file, or nothing when that is unset or missing.
 */
package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

final class DevicePlayer implements Player, VolumeControl, RecordControl {

    private final InputStream stream;
    private final String type;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int level = 100;
    private boolean muted;
    private boolean ended;
    private OutputStream recordStream;

    DevicePlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        state = STARTED;
        if (stream != null) {
            new Thread() {
                public void run() {
                    play();
                }
            }.start();
        }
    }

    private void play() {
        int count = 0;
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                count += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("playing " + count + " bytes of " + type + " at volume " + level);
        Vector told;
        synchronized (this) {
            ended = true;
            if (state == STARTED) {
                state = PREFETCHED;
            }
            told = (Vector) listeners.clone();
        }
        for (int i = 0; i < told.size(); i++) {
            ((PlayerListener) told.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
    }

    public void close() {
        // Only sets the state. In JSR-135, closing also sends CLOSED to the listeners, which this
        // never does.
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        // Ignores the requested time and returns 0, whereas JSR-135 moves playback and returns the
        // time actually set.
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return type;
    }

    /**
     * The count is ignored, and each start plays the stream once; in JSR-135 it sets how many
     * times playback repeats.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        boolean late;
        synchronized (this) {
            listeners.addElement(listener);
            late = ended;
        }
        if (late) {
            listener.playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        if (name.endsWith("VolumeControl") || (stream == null && name.endsWith("RecordControl"))) {
            return this;
        }
        return null;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    /**
     * Does nothing here, because capture happens only in commit, which copies the file at once. In
     * JSR-135, startRecord begins recording.
     */
    public void startRecord() {
    }

    public void stopRecord() {
    }

    public void commit() throws IOException {
        String name = System.getProperty("capture.file");
        if (recordStream == null || name == null || name.length() == 0) {
            return;
        }
        InputStream input;
        try {
            input = new FileInputStream(name);
        } catch (IOException e) {
            return;
        }
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                recordStream.write(buffer, 0, n);
            }
        } finally {
            input.close();
        }
    }
}
