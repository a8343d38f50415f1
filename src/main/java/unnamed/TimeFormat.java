/*
 * Formats clock and countdown numbers as text.
 */
package unnamed;

public final class TimeFormat {

    public final static String padTwoDigits (int input) {
        if (input < 10) {
            return "0" + input;
        } else {
            return input + "";
        }
    }


    /**
     * Seconds become m:ss with unpadded minutes, e.g. 125 gives "2:05"; zero or negative gives
     * "00:00".
     */
    public static String formatDuration (int unformattedDuration) {

        String output = "00:00";

        if (unformattedDuration > 0) {

            output = "";

            // print minutes and colon
            output += (unformattedDuration/60) + ":";

            // print seconds
            int seconds = unformattedDuration % 60;

            if (seconds < 10) {
                output += "0";
            }

            output += seconds;

        }

        return output;

    }
    
}
