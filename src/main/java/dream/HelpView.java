/*
 * Help page for one of three topics. The constructor picks fixed text by the HELP_ constant from
 * Base and shows it in a small proportional font, and the Back command returns to the screen that
 * topic belongs to.
 */
package dream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpView extends Form implements CommandListener
{
    private Command backCommand = new Command("Back", Command.ITEM, 1);
    
    private StringItem textItem;
    private Base base;
    private int helpTopic;

    /**
     * helpTopic must be HELP_ABOUT, HELP_SELECTOR or HELP_REMINDER; any other value leaves
     * textItem null and the setFont call below throws.
     */
    public HelpView(Base base, int helpTopic) {
        super("Help");        
        this.base = base;
        this.helpTopic = helpTopic;
                
        //add fields
        if (helpTopic == base.HELP_SELECTOR) {
            textItem = new StringItem(null, "Select one or more messages from the list to begin.  To add an audio message, select Add from the option menu.\n\nAdd - add an audio message.\n\nDelete - deleted selected message from list.\n\nHelp - this help page\n\nAbout - display the about page\n\nExit - exit this application\n\n");
        } else if (helpTopic == base.HELP_REMINDER) {
            textItem = new StringItem(null, "Use the UP and DOWN keys to change the message frequency.  Default is around 30 minutes.\n\nUse the LEFT and RIGHT keys to change the audio volume.\n\n");
        } else if (helpTopic == base.HELP_ABOUT) {
            // APPNAME holds the MIDlet-Name property read in the Base constructor.
            textItem = new StringItem(null, "ABOUT\n" + base.APPNAME + " is a mobile application that allows you to send messages to your subconscious mind. These messages are can be just about anything. The application plays one message at a time at random intervals (default is between 20-35 minutes). Its intended use is for self improvement.  Should be used while you are sleeping since your subconscious mind is more receptive to suggestions while you are asleep. " + "\n\n" + "For more information, visit:\nhttp://app.example/info\n\n" + "For questions or inquiries, send an email to:\ninfo@app.example\n\n" + "DISCLAIMER\nUse it at your own risk. The author takes no responsibility whatsoever of any side effects caused from using this application.\n\n");
        }
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        textItem.setFont(f);

        append(textItem);

        //add commands
        addCommand(backCommand);
        // Without this listener the Back command would reach no handler.
        setCommandListener(this);
    }

    /**
     * Only the reminder topic goes back through startReminder, which also resets base.last; the
     * selector and about topics both return to the selector.
     */
    public void commandAction(Command cmd, Displayable dis) {
        if (cmd == backCommand) {
            if (helpTopic == base.HELP_REMINDER) {
                base.startReminder();
            } else {
                base.showSelector();
            }
        }
    }
}
