/*
 * Record filter accepting every record, so enumerations return everything.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

public final class MatchAllFilter implements RecordFilter {

    public final boolean matches (byte[] candidate) {
        return true;
    }

}
