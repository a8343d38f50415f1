package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Helpers for drawing text broken into lines that fit a width.
 */
public final class TextWrapper {

    // Text wrapping support functions
    private static Vector wrapText (String text, Font f, int width) {

        Vector lines = new Vector ();

        if (text == null)
            return lines;

        boolean SPACE = true;
        boolean LF = false;
        boolean searching = true;
        boolean boundary = false;

        int indexPosition;
        int startPosition = 0;
        int rawWidth = 0;
        int currPos = -1;
        int oldPos = 0;
        int markerPos = 0;

        while (searching) {

            oldPos = currPos;

            // The only way out of the loop: once the scan reaches the last character, the rest
            // becomes the final line.
            if (currPos == (text.length()-1)) {
                searching = false;

                // Add the remaining text as the last line
                lines.addElement(text.substring(startPosition, oldPos+1).replace('~', ' '));
                break;
            }

            currPos = text.indexOf(' ', oldPos+1);

            // A line-break marker is the boundary only when no space comes before it.
            if ((markerPos = text.indexOf('~', oldPos+1)) != -1 && (currPos == -1 || markerPos < currPos)) {
                currPos = markerPos;
                boundary = LF;
            } else if (currPos == -1) {
                // No more spaces, so the end of the text is treated as the next boundary.
                currPos = text.length()-1;
                boundary = SPACE;
            } else {
                boundary = SPACE;
            }

            // Retrieve the width of the current line; at the end of the text the last character
            // counts too.
            rawWidth = f.substringWidth(text, startPosition, (currPos == text.length()-1 ? text.length() : currPos)-startPosition);

            // A line that is too wide ends at the previous boundary, so the space there stays at
            // the end of the line; a first word that alone is too wide keeps its line. A marker
            // ends the line at the marker.
            boolean exceeds = (rawWidth > width) && (oldPos >= startPosition);
            if (exceeds || (boundary == LF)) {

                // Word exceeds, therefore the old position should be our limit; else the marker is
                indexPosition = exceeds ? oldPos : currPos;

                // Retrieve the substring
                String textLine = text.substring(startPosition, indexPosition+1).replace('~', ' ');

                // Add the line
                lines.addElement(textLine);

                // Start searching from this point forward.
                startPosition = indexPosition+1;
                // The boundary after the break is looked at again from the new line's start.
                currPos = indexPosition;

            }

        }

        return lines;

    }


    /**
     * Wraps a string, draws, and returns the last y position.
     */
    public static int drawWrappedText (final Graphics g, Font f, String text, int align, int width, int areaHeight) {

        // set the font
        g.setFont(f);

        Vector baseLines = wrapText(text, f, width);
        // The block is centred vertically. For example, 3 lines at font height 12 in an area of
        // 100 give y = 32 and return 68.
        int y = (areaHeight - (baseLines.size()*f.getHeight()))/2;
        // Lines are anchored at width/2, so align should include HCENTER for them to be centred.
        int x = width/2;

        for (int i=0; i<baseLines.size(); i++) {
            g.drawString((String)baseLines.elementAt(i), x, y+(i*f.getHeight()), align);
        }

        return (y+(baseLines.size()*f.getHeight()));

    }

}
