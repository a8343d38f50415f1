/*
 * Lists the audio records in base.audioRS sorted by title and lets the user tick them to form the
 * reminder's playlist. reloadRecords refills labels and recordIds as parallel vectors each time
 * the screen is shown, and selection is keyed by record-id strings, so drawing and toggling test
 * membership by id. The right soft key previews the record under the cursor while nothing is
 * ticked; otherwise applySelection copies the ticked ids into base.seq and starts the reminder.
 */
package dream;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;

import unnamed.AudioPlayerThread;
import unnamed.AudioRecord;
import unnamed.MatchAllFilter;
import unnamed.ScrollableListCanvas;
import unnamed.TitleComparator;

public class Selector extends ScrollableListCanvas {

	public String[] menuLabels = {"Preview", "Add", "Delete", "Help", "About", "Exit"};
	public int[] menuFlags = {1, 1, 1, 1, 1, 1};

	public Base base;
	/**
	 * Entry n of labels and entry n of recordIds describe the same record.
	 */
	private Vector labels = new Vector ();
	private Vector recordIds = new Vector ();
	/**
	 * Only the presence of a key marks a record as ticked; values hold an index from the
	 * constructor or a label from toggleSelected and are not read here.
	 */
	public Hashtable selection = new Hashtable ();

	public Selector (Base baseRef) {
		
		super (1);

		base = baseRef;

		setItems(menuLabels, menuFlags);

		// Seeds the ticks from the current playlist so the clips already in use show as ticked.
		for (int i=0; i<base.seq.size(); i++) {
			selection.put(base.seq.elementAt(i), "" + i);
		}

	}


	public void showNotify () {

		reloadRecords();

	}


	public final void deleteSelected () {

		if (recordIds.size() > 0) {

			// Deletes the record under the cursor and unticks it; the list is reloaded even after
			// a failure, which also moves the cursor back to 0.
			int rid = Integer.parseInt(recordIds.elementAt(cursorIndex).toString());

			try {
				base.audioRS.deleteRecord(rid);
				selection.remove(recordIds.elementAt(cursorIndex));
			} catch (Exception e) {
				base.showAlert("Could not delete record");
			}

            reloadRecords();

		} else {

			base.showAlert("Nothing to delete.");

		}

	}


    private void applySelection () {

        // enumerate the selection hashtable
        base.seq.removeAllElements();

        // base.seq takes the Hashtable's key order rather than list order, so the playlist order
        // can differ from the titles shown.
        Enumeration itr = selection.keys();

        while (itr.hasMoreElements()) {

            String id = itr.nextElement().toString();
            base.seq.addElement(id);

            if (Base.DEBUG) {
                System.out.println(id);
            }

        }

        // base.seq is filled before startReminder runs; the reminder's playNextClip cycles through
        // it.
        base.seq.trimToSize();
        base.startReminder();

    }


    public final void releaseLists () {
        clearLists();
        // Used only just before exit; with both vectors null, any later reload would throw.
        labels = null;
        recordIds = null;
    }


    public final void clearLists () {
        labels.removeAllElements();
        recordIds.removeAllElements();
    }


    public final void reloadRecords () {

		// Temporary objects
		AudioRecord record = null;
		// Count, lists and cursor are reset first so that a failed load leaves an empty list
		// rather than stale rows.
		itemCount = 0;
		clearLists();
		cursorIndex = 0;

		try {

            TitleComparator sorter = new TitleComparator();
            MatchAllFilter filter = new MatchAllFilter();
            RecordEnumeration itr;

            // The match-all filter and title comparator give every record in case-insensitive
            // title order; false means the enumeration is not kept in step with later changes.
            if ((itr = base.audioRS.enumerateRecords(filter, sorter, false)).hasNextElement()) {

                try {

                    int rid;

                    while (itr.hasNextElement()) {
                        rid = itr.nextRecordId();
                        record = new AudioRecord();
                        record.fromBytes(base.audioRS.getRecord(rid));
                        labels.addElement(record.getTitle());
                        // Ids are kept as strings so that they work directly as selection keys.
                        recordIds.addElement(rid + "");
                    }

                    labels.trimToSize();
                    recordIds.trimToSize();

                    // Set only after the whole loop succeeds; a read error leaves itemCount at 0.
                    itemCount = labels.size();

                } catch (Exception e) {
                    base.showAlert(0 + " Error while building list: " + e.toString());
                }

            }

            // Reached only when the enumeration was created; the outer catch skips it.
            itr.destroy();
            loading = false;

		} catch (Exception e) {

			// problem with init
            base.showAlert("Could not retreive list: " + e.toString());

		}

		repaint();

	}


    private void playSelected () {

        // With no clips there is nothing to play.
        if (recordIds.size() < 1) {
            return;
        }

        // Plays the record under the cursor on its own thread, whatever is ticked.
        int rid = Integer.parseInt(recordIds.elementAt(cursorIndex).toString());
        AudioPlayerThread player = new AudioPlayerThread (base, rid);
        player.start();

    }


    public final void toggleSelected () {

        if (recordIds.size() < 1) {
            return;
        }

        // Absent ids are added with their label as value; present ones are removed.
        if (selection.get(recordIds.elementAt(cursorIndex)) == null) {
            selection.put(recordIds.elementAt(cursorIndex), labels.elementAt(cursorIndex));
        } else {
            selection.remove(recordIds.elementAt(cursorIndex));
        }

        repaint();

    }


	public final void drawItem(Graphics g, int n, int yOffset) {

        // Exceptions such as an index past the lists are swallowed, so one bad row does not stop
        // painting.
        try {

            int borderColor = 0;
            // Checkbox side is itemHeight/4 + 1, e.g. 6 for itemHeight 20, and its top is placed
            // so its middle sits about a pixel above the row's middle.
            int iconWidth = (int)Math.floor(itemHeight/4) + 1;

            // draw the checkbox of the item
            if (selection.get(recordIds.elementAt(n)) == null) {
                g.setColor(0x999999);
                g.drawRect(3, yOffset+(itemHeight/2)-(iconWidth/2)-1, iconWidth, iconWidth);
            } else {
                g.setColor(Base.MAIN_COLOR);
                g.fillRect(3, yOffset+(itemHeight/2)-(iconWidth/2)-1, iconWidth+1, iconWidth+1);
            }

            g.setColor(0xffffff);
            g.drawString(truncateText((String)(labels.elementAt(n)), softKeyFont, screenWidth-8+iconWidth-20), 8+iconWidth, yOffset+3, Graphics.TOP|Graphics.LEFT);

        } catch (Exception e) {

        }

	}


    public final void updateSoftKeys () {

        // The center label is set only when items exist; otherwise it keeps its previous value.
        if (itemCount > 0) {
            centerLabel = "Select";
        }

        leftLabel  = "Options";
        // Mirrors onOtherKey: Preview when nothing is ticked, Start otherwise.
        rightLabel = ((selection.size() < 1)?"Preview":"Start");

    }


	public final void onOtherKey (int keyCode) {

		if (keyCode == softKeyLeft) {

            openMenu();

        } else if (keyCode == playKey) {

            toggleSelected();

        } else if (keyCode == softKeyRight) {

            if (selection.size() < 1) {
                playSelected();
            } else {
                applySelection();
            }
                
		}

	}


	public final void onMenuItemSelected (int n) {

        // Indexes follow menuLabels order.
        if (n == 0) {

            playSelected();

        } else if (n == 1) {

            openAddScreen();

		} else if (n == 2) {

			deleteSelected();

		} else if (n == 3) {

            base.showHelp(Base.HELP_SELECTOR);

		} else if (n == 4) {

            base.showHelp(Base.HELP_ABOUT);

        } else if (n == 5) {

            releaseLists();
            base.exitApp();

		}

	}
    

	private void openAddScreen () {

		MediaRecorder recorder = new MediaRecorder(base);
		base.showScreen(recorder);

	}

}
