package unnamed;

import dream.Base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A LCDUI Canvas implementation, with soft key bar navigation and a modal dropdown list menu.
 */

public class ListMenuCanvas extends Canvas implements Runnable {
	/**
	 * Raw key codes compared against the keyCode passed to keyPressed and keyRepeated. Negative
	 * values are device-specific keys, and the constructor replaces them for the "moto" brands.
	 */
	public int softKeyLeft = -6, softKeyRight = -7, playKey = -5, upKey=-1, downKey=-2, pageUpKey=-3, pageDownKey=-4;

    // SCREEN INFO
    public int screenWidth;
    public int screenHeight;

    public Font largeFont;
    public Font listFont;
    public Font softKeyFont;

    public int footerHeight;
    public int headerHeight;

    // DROPDOWN LIST MENU
    public boolean menuOpen = false;
    public boolean showHeader = true;
    public int selectedIndex = 0;
    public String[] items = null;
    public int[] itemEnabled = null;
    public int menuWidth = 75;

    // SOFT KEY BUTTON LABELS
    public String leftLabel;
    public String rightLabel;
    public String centerLabel;

    // HEADER TITLE
    public int headerColor = 0x000000;
    public int headerTextColor = 0xFF0000;
    public String title;

    public boolean repaintSuspended = false;
	public boolean titleCentered = true;

    /**
     * Creates a new ListMenuCanvas
     */

    public ListMenuCanvas() {
    	
        // Full-screen mode is set before getWidth and getHeight are read, so the stored size
        // covers the whole display.
        setFullScreenMode(true);

        title = Base.APPNAME;
        leftLabel = centerLabel = rightLabel = "";

        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        listFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        softKeyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        screenWidth = getWidth();
        screenHeight = getHeight();

        // The footer is one soft-key text line plus 2px. The header adds 7px, since the title is
        // drawn at y=4. A 12px font gives a 14px footer and a 19px header.
        footerHeight = softKeyFont.getHeight() + 2;
        headerHeight = softKeyFont.getHeight() + 7;

        headerTextColor = Base.MAIN_COLOR;
        
        
        // override keymapping
        if(Base.brand != null && (Base.brand.equals("moto") || Base.brand.equals("moto2"))){
        	softKeyLeft = -21;
        	softKeyRight = -22;
        	playKey = -20;
        	upKey = -1;
        	downKey=-6;
        	pageUpKey=-2;
        	pageDownKey=-5;
        }
        
	}
	
	public void run(){
		
	}

    /**
     * Set the title of the header, along with the text color and the background color of the header.
     * 
     * @param	title			the title of the canvas
     * @param	textColor		the font color that the title of the header will be
     * @param	backgroundColor	the background color of the header
     */
    public final void setTitle(String title, int textColor, int backgroundColor){
        this.title = title;

        this.headerTextColor = textColor;
        this.headerColor = backgroundColor;
    }

    /**
     * Updates the soft key labels while the menu is closed; subclasses override this.
     */
    public void updateSoftKeys(){
    	// default implementation does nothing
    }

    /**
     * Moves the dropdown menu selector by a certain number
     * 
     * @param	direction	the number to move it up or down by
     */
    public final void moveSelection(int direction) {
        // Steps from the current index and skips items whose itemEnabled entry is not 1. It wraps
        // from either end. At least one item must be enabled, or the loop does not end. A step
        // past either end goes to the last item or to 0, not by modulo.
        int lastIndex = selectedIndex;

        while (true) {
            int curIndex = lastIndex + direction;

            if (curIndex < 0) {
                curIndex = items.length - 1;
            } else if (curIndex >= items.length) {
                curIndex = 0;
            }
            if (itemEnabled[curIndex] == 1) {
            	selectedIndex = curIndex;
                break;
            }
            lastIndex = curIndex;
        }
    }
    
    /**
     * Sets the items in the dropdown menu
     * 
     * @param	items		list of strings to represent menu items
     * @param	enabled		numbers are either 1 or 0 depending on if the menu item is enabled or not
     */
    public final void setItems(String[] items, int[] enabled) {
        // The arrays are kept by reference. enabled must be at least as long as items.
        this.items = items;
        this.itemEnabled = enabled;
        
        // Calculate menu width
        menuWidth = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (listFont.stringWidth(this.items[i]) > menuWidth) {
                menuWidth = 8+listFont.stringWidth(this.items[i]);
            }
        }
        
        // The menu is never narrower than a third of the screen. On a 240px-wide screen it is at
        // least 80px.
        if(menuWidth < (screenWidth/3)){
        	menuWidth = (screenWidth/3);
        }
    }

    public void paint(Graphics g){
    	
    }

    /**
     * draws dropdown menu on the canvas
     *
     * @param	g	graphics
     */

     public final void drawMenu(Graphics g) {
        // Does nothing while closed, so paint methods can call it on every frame.
        if (!menuOpen) {
            return;
        }

        // CONFIGURE MENU
        int itemHeight = listFont.getHeight() + 2;
        int listHeight = items.length * itemHeight;
        int listWidth = menuWidth+6;
        int listXOffset = 0;
        // The menu sits at the left edge, with its bottom 1px above the footer. With a height of
        // 320, a 14px footer and two 14px rows, it starts at y=277.
        int listYOffset = (screenHeight - footerHeight) - listHeight - 1;

        // DRAW DROP SHADOW
        g.setColor(0x000000);
        // The shadow is offset by 2px and drawn first, so the white background leaves only its
        // right and bottom edges showing.
        g.fillRect(listXOffset+2, listYOffset+2, listWidth, listHeight);

        // DRAW LIST BACKGROUND
        g.setColor(0xFFFFFF);
        g.fillRect(listXOffset, listYOffset, listWidth, listHeight);

        // DRAW SELECT HILITE
        g.setColor(0xCCCCCC);
        // The highlight is filled before the text so the labels stay on top of it.
        g.fillRect(listXOffset, listYOffset + (selectedIndex * itemHeight), listWidth, itemHeight);

        // DRAW ITEMS
        g.setFont(listFont);
        int y = 2 + listYOffset;
        for (int i = 0; i < items.length; i++) {
            // Disabled items are drawn grey. moveSelection never lands on them.
            g.setColor((itemEnabled[i] == 1) ? 0x000000 : 0x999999);
            g.drawString(items[i], 0 + listXOffset + 4, y, Graphics.LEFT
                    | Graphics.TOP);
            y += itemHeight;
        }

        // DRAW BORDER
        g.setColor(0xCCCCCC);
        g.drawRect(listXOffset, listYOffset, listWidth, listHeight);
    }

     /**
      * paints a background on the canvas
      * 
      * @param	g		graphics
      * @param	color	color of background
      */
     
    public final void fillBackground(Graphics g, int color) {
        // The height is re-read on every call. The width is kept from construction.
        screenHeight = getHeight();
        g.setColor(color);
        g.fillRect(0,0,screenWidth,screenHeight);
    }

    /**
     * Draws the header and footer on the canvas
     * 
     * @param	g	graphics
     */

    public final void drawFrame(Graphics g) {
        screenHeight = getHeight();

        if (showHeader) {
            // Draw Header
            g.setColor(headerColor);
            g.fillRect(0, 0, screenWidth, headerHeight);
            g.setColor(headerTextColor);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            if(titleCentered){
            	g.drawString(title, screenWidth / 2, 4, Graphics.HCENTER
            			| Graphics.TOP);
            }else{
            g.drawString(title, 3, 4, Graphics.LEFT
                    | Graphics.TOP);
            }
            
            g.setColor(0x444444);
            g.drawLine(0, headerHeight - 1, screenWidth, headerHeight - 1);
        }
        
        // Draw Footer
        int barTop = screenHeight - footerHeight;
        g.setColor(Base.BARCOLOR);
        g.fillRect(0, barTop, screenWidth, screenHeight);
        g.setColor(0x444444);
        g.drawLine(0, barTop - 1, screenWidth, barTop - 1);

        // Draw Softkey Bar
        g.setColor(0x999999);
        g.setFont(softKeyFont);
        // While the menu is open, the labels are forced to Select/Cancel. When it is closed,
        // updateSoftKeys sets them again on each frame.
        if (menuOpen) {
            leftLabel = "Select";
            rightLabel = "Cancel";
            centerLabel = "";
        } else {
            updateSoftKeys();
        }
        g.drawString(leftLabel, 3, screenHeight - 1, Graphics.LEFT
                | Graphics.BOTTOM);
        g.drawString(rightLabel, screenWidth - 3, screenHeight - 1,
                Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(centerLabel, (screenWidth / 2), screenHeight - 1,
                Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Handles the dropdown menu keys while the menu is open, otherwise passes the key to onKeyPressed(int keyCode)
     * 
     * @param	keyCode		keyCode
     */
    
    public void keyPressed(int keyCode) {
        if (menuOpen) {
            // The menu is closed before the callback runs, so a callback that calls openMenu
            // leaves it open.
            if (keyCode == softKeyLeft || keyCode == playKey || keyCode == FIRE) {
                menuOpen = false;
                requestRepaint();
                onMenuItemSelected(selectedIndex);
            } else if (keyCode == softKeyRight) {
                // Cancel closes the menu without a callback.
                menuOpen = false;
            } else if (keyCode == upKey || keyCode == UP){
                moveSelection(-1);
            } else if (keyCode == downKey || keyCode == DOWN){
                moveSelection(1);
            }
        } else {
            onKeyPressed(keyCode);
        }
        // Every key leads to a repaint unless repaints are suspended.
        requestRepaint();
    }

    /**
     * Override void onMenuItemSelected(int id)
     * 
     * @param	id		id of menu item that was selected
     */
    
    public void onMenuItemSelected(int id) {
    }

    /**
     * Moves the dropdown menu selector while the menu is open, otherwise passes the key to onKeyRepeated(int keyCode)
     * 
     * @param	keyCode		keyCode
     */
    
    public void keyRepeated(int keyCode) {
        if (menuOpen) {
            if (keyCode == upKey || keyCode == UP){
                moveSelection(-1);
            } else if (keyCode == downKey || keyCode == DOWN){
                moveSelection(1);
            }
        } else {
            onKeyRepeated(keyCode);
        }
        requestRepaint();
    }

    /**
     * Called for repeated keys while the menu is closed; override to handle them
     * 
     * @param	keyCode		keyCode
     */
    
    public void onKeyRepeated(int keyCode) {
    }

    /**
     * Called for pressed keys while the menu is closed; override to handle them
     * 
     * @param	keyCode		keyCode
     */
    
    public void onKeyPressed(int keyCode) {
    }

    /**
     * Open the dropdown menu selector
     */
    
    public final void openMenu() {
        menuOpen = true;
        // Selection restarts at the first enabled item.
        selectedIndex = -1;
        moveSelection(1);
    }

    /**
     * Request a repaint, accounting for any requests to suspend repaints.
     */
    
    public final void requestRepaint() {
        if (!repaintSuspended) {
            repaint();
        }
    }
}
