/*
 * Stand-in for the phone's audio device (JSR-135): the record control of a capture player.
 * Only the members that the app calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Lacks JSR-135's setRecordLocation, setRecordSizeLimit and reset.
 */
public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;

    String getContentType();
}
