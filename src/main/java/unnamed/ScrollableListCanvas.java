package unnamed;

import dream.Base;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A LCDUI Canvas Implementation
 * with soft key bar navigation,
 * a modal dropdown list menu and
 * a scrollable list of items.
 */

public class ScrollableListCanvas extends ListMenuCanvas {
	public boolean loading = true;
	public Font itemFont;

	// LIST ITEMS
	public int itemCount = 0;
	public int itemHeight;//(4+lineHeight)*lines

	// SELECTED ITEM
	public int cursorIndex = 0;

	// WHEN HIGHLIGHT WILL SCROLL OVER THE TOP OR BOTTOM, SCROLL THE LIST
	// INSTEAD
	public int topIndex = 0;
	public int bottomIndex = 0;
	public int visibleCount = 0;
	public int scrollOffset = 0;

	public int listHeight;

	// extra options
	public boolean wrapAround = true;
	public boolean allowNone = false; // cursorIndex can be -1

	/**
	 * Creates a new ScrollableListCanvas
	 */

	public ScrollableListCanvas(int lines) {
		super();

		itemFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		// itemHeight is equal to: (the height of the font + 4 pixels of
		// spacing) * the number of lines that is being drawn.
		itemHeight = (4 + itemFont.getHeight()) * lines;

		listHeight = screenHeight - footerHeight - headerHeight;
		// Both operands are ints, so the division already truncates. A height of 287 with 16px
		// rows gives 17 visible rows. lines must be at least 1, or itemHeight is 0.
		visibleCount = (int) Math.floor(listHeight / itemHeight);
		// topIndex..bottomIndex is the window of rows moveCursor treats as on screen.
		bottomIndex = visibleCount;
	}

	/**
	 * Draws the canvas
	 * 
	 * @param g
	 *            the graphics used to draw with
	 */

	public void paint(Graphics g) {
		fillBackground(g, Base.BGCOLOR);
		drawList(g);
		drawMenu(g);
		drawFrame(g);
	}

	/**
	 * Draws the list, automatically scrolled with moveCursor()
	 * 
	 * @param g
	 *            the graphics used to draw
	 */

	public final void drawList(Graphics g) {
		listHeight = screenHeight - footerHeight - headerHeight;
		int listYOffset = headerHeight;
		// The scroll offset is corrected while painting so the selected row fits fully between
		// header and footer. Nothing is highlighted when the selection is -1.
		if (cursorIndex >= 0 && itemCount > 0) {
			// UPDATE SCROLL OFFSET
			int listPos = listYOffset + (cursorIndex * itemHeight) + scrollOffset;
			if (listPos + itemHeight > screenHeight - footerHeight) {
				this.scrollOffset -= listPos + itemHeight- (screenHeight - footerHeight);
			} else if (listPos < headerHeight) {
				this.scrollOffset += headerHeight- listPos;
			}

			// DRAW SELECT HILITE
			g.setColor(Base.SHADOWCOLOR);
			g.fillRect(0, listYOffset + (cursorIndex * itemHeight)
					+ scrollOffset, screenWidth, itemHeight);
		}

		// DRAW ITEMS
		g.setFont(itemFont);
		int y = listYOffset + scrollOffset;
		for (int i = 0; i < itemCount; i++) {
			// Rows more than half a row above the top are skipped. Drawing stops once y passes the
			// screen bottom.
			if (y < -itemHeight / 2) {
				y += itemHeight;
				continue;
			}

			drawItem(g, i, y);
			y += itemHeight;
			if (y > screenHeight) {
				break;
			}
		}

		// DRAW SCROLLBAR
		if (itemCount > visibleCount) {
			// scale it down to account for scrolling off of the top of the list
			double listratio = (double) listHeight / (double) (itemCount * itemHeight);
			// The bar is sized by the visible share of the list. For a 280px list with 40 rows of
			// 14px, the ratio is 0.5 and the bar is 140px.
			int scrollBarHeight = (int) Math.floor((double) listHeight / (double) (itemCount * itemHeight) * listHeight);
			// scrollOffset is zero or negative, so this value is too. It is subtracted below to
			// move the bar down. An offset of -280 places it 140px lower.
			int scrollBarY = (int) Math.floor(listratio * scrollOffset);

			// draw a three pixel wide blank bar
			g.setColor(0x666666);
			g.fillRect(screenWidth - 3, listYOffset, 3, listHeight);

			// draw the little colored bar with the highlight
			g.setColor(0x555555);
			g.fillRect(screenWidth - 3, listYOffset, 1, listHeight);
			g.setColor(0x444444);
			g.drawLine(screenWidth - 4, listYOffset, screenWidth - 4, screenHeight);
			g.setColor(Base.MAIN_COLOR);
			g.fillRect(screenWidth - 3, listYOffset - scrollBarY, 3,scrollBarHeight);
		} else if (itemCount < 1 && !loading) {
			g.setColor(0xFFFFFF);
			g.drawString("Nothing found.", screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.BASELINE);
		} else if (loading) {
			g.setColor(0xFFFFFF);
			g.drawString("Loading...", screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	/**
	 * Override what item you want drawn
	 * 
	 * @param g
	 *            the graphics used to draw
	 * @param index
	 *            the index of the item in the list
	 * @param y
	 *            the y location on the canvas to draw the item
	 */

	public void drawItem(Graphics g, int index, int y) {
	}

	/**
	 * Called for pressed keys that are not for up/down/page up/page down;
	 * override to handle them
	 * 
	 * @param keyCode
	 *            code of key pressed
	 */

	public void onOtherKey(int keyCode) {
	}

	public final void onKeyPressed(int keyCode) {
		if (keyCode == upKey || keyCode == UP) {
			moveCursor(-1);
		} else if (keyCode == downKey || keyCode == DOWN) {
			moveCursor(1);
		} else if (keyCode == pageUpKey || keyCode == LEFT){ 
			// A page is the current window size, topIndex - bottomIndex.
			moveCursor(topIndex - bottomIndex);
		} else if (keyCode == pageDownKey || keyCode == RIGHT){
			moveCursor(bottomIndex - topIndex);
		} else {
			onOtherKey(keyCode);
		}
	}

	public final void onKeyRepeated(int keyCode) {
		if (keyCode == upKey || keyCode == UP) {
			moveCursor(-1);
		} else if (keyCode == downKey || keyCode == DOWN) {
			moveCursor(1);
		} else if (keyCode == pageUpKey || keyCode == LEFT) {
			moveCursor(topIndex - bottomIndex);
		} else if (keyCode == pageDownKey || keyCode == RIGHT) {
			moveCursor(bottomIndex - topIndex);
		}
	}

	/**
	 * Moves the cursor for the list of items
	 * 
	 * @param direction
	 *            how much to move the cursor
	 */

	public final void moveCursor(int direction){
		int curIndex = cursorIndex + direction;

		int lowerBound = (allowNone) ? -1 : 0;
		if (curIndex < lowerBound) {
			// Only single steps wrap. Page jumps stop at the ends.
			if (Math.abs(direction) == 1 && wrapAround) {
				curIndex = itemCount - 1;
			} else {
				// Paging up stops at 0, so it never lands on the "none" position -1.
				curIndex = ((direction < -1) ? 0 : lowerBound);
			}
		}

		if (curIndex >= itemCount) {
			if (Math.abs(direction) == 1 && wrapAround) {
				curIndex = lowerBound;
			} else {
				curIndex = itemCount - 1;
			}
		}

		cursorIndex = curIndex;

		// When the selection leaves the window, it shifts by one row. The offset is kept between
		// listHeight - itemCount*itemHeight and 0.
		if (cursorIndex >= 0) {
			if (cursorIndex < topIndex) {
				scrollOffset = Math.min(scrollOffset + itemHeight, 0);
				topIndex = curIndex;
				bottomIndex = topIndex + visibleCount;
			} else if (cursorIndex > bottomIndex) {
				scrollOffset = Math.max(scrollOffset - itemHeight, listHeight- (itemCount * itemHeight));
				bottomIndex = curIndex;
				topIndex = bottomIndex - visibleCount;
			}
		}
	}

	/**
	 *  A useful method for truncating text so it will fit on the screen
	 *  
	 * @param text text to truncate
	 * @param font Font to use in truncation process
	 * @param width Width the text must be smaller than
	 * @return truncated text
	 */
	
	public static String truncateText(String text, Font font, int width) {
		// null returns "". An empty string skips the loop and is returned as is.
		if(text == null){
			return "";
		}
		int lastSpace = -1;
		int nextSpace = -1;
		// Measures the text up to each next space and cuts at the last space that still fits. For
		// "one two three", if only "one two" fits, the result is "one two...". If the first word
		// does not fit, the result is "...".
		while (lastSpace != (text.length() - 1)) {
			nextSpace = text.indexOf(' ', lastSpace+1);
			if (nextSpace == -1) {
				nextSpace = (text.length() - 1);
			}

			// At the end of the text the last character is measured too.
			if (font.substringWidth(text, 0, (nextSpace == text.length() - 1 ? text.length() : nextSpace)-0) > width) {
				String newText = text.substring(0, Math.max(lastSpace, 0));

				if (newText.length() + 1 < text.length()) {
					return newText + "...";
				} else {
					return text;
				}
			}
			lastSpace = nextSpace;
		}
		return text;
	}
}
