/*
 * Full-screen message canvas that Base keeps in its info field: show sets the type and text and
 * makes it current, and the soft keys report the choice back through Base.hideAlert.
 */
package dream;

import javax.microedition.lcdui.Graphics;

import unnamed.ListMenuCanvas;
import unnamed.TextWrapper;

public class InfoForm extends ListMenuCanvas
{  
    /**
     * Type codes also serve as indexes into TITLES, so show accepts only 0 to 2.
     */
    public static int ALERT = 0;
    public static int CONFIRM = 1;
    public static int ABOUT = 2;
    public static String[] TITLES = {"Alert", "Confirmation", "About"};
    private int messageType;
    private String message;
    private Base base;
    
    public InfoForm(Base base) {
        this.base = base;
    }
    
    public void paint (Graphics g) {
        fillBackground(g, base.BGCOLOR);
        g.setFont(softKeyFont);
        
        //draw text
        g.setColor(0xffffff);
        // Text is centred and wrapped to 10 pixels less than the screen width.
        TextWrapper.drawWrappedText(g, softKeyFont, message, Graphics.HCENTER | Graphics.TOP, screenWidth - 10, screenHeight);
        
        drawFrame(g);            
    }
    
    public final void updateSoftKeys() {
        if (messageType == ALERT || messageType == ABOUT) {
            leftLabel = "";
            rightLabel = "Back";
        } else if (messageType == CONFIRM) {
            leftLabel = "Yes";
            rightLabel = "No";
        }
    }
    
    /**
     * For ALERT and ABOUT the left key does nothing, matching its empty label.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == softKeyLeft) {
            if (messageType == CONFIRM) {
                base.hideAlert(true);   //left confirms
            }
        } else if (keyCode == softKeyRight) {
            base.hideAlert(false);  //right declines or goes back
        }
    }
    
    public final void show(String message, int messageType) {
        this.messageType = messageType;
        setTitle(TITLES[messageType], base.MAIN_COLOR, 0);
        this.message = message;
    
        repaint();
        base.display.setCurrent(this);
    }
}
