/*
 * Orders record-store entries by title, ignoring case, by decoding both byte arrays into
 * AudioRecord objects; a pair that fails to decode counts as equivalent.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

public final class TitleComparator implements RecordComparator {

    public final int compare (byte[] bytesRecord1, byte[] bytesRecord2) {

        AudioRecord record1 = new AudioRecord();
        AudioRecord record2 = new AudioRecord();
        int comparison = 0;

        try {

            record1.fromBytes(bytesRecord1);
            record2.fromBytes(bytesRecord2);

            // Lower-casing both titles puts "apple" before "Banana"; without it the uppercase B
            // would sort first.
            comparison = record1.getTitle().toLowerCase().compareTo(record2.getTitle().toLowerCase());

            if (comparison < 0) {
                return RecordComparator.PRECEDES; // -1
            } else if (comparison > 0) {
                return RecordComparator.FOLLOWS; // 1
            } else {
                return RecordComparator.EQUIVALENT; // 0
            }

        } catch (Exception e) {
        }

        return RecordComparator.EQUIVALENT;

    }

}
