/*
 * Counts seconds while the screen is shown and, each time a randomized countdown runs out, plays
 * the next clip from base.seq in a repeating cycle, or vibrates when base.audioVolume is not above
 * 0. showNotify starts a one-second timer whose task advances elapsed, repaints and, on reaching
 * target, plays a clip and draws a new target; hideNotify and the menu stop it. Keys change the
 * volume in steps of 10 and base.checkInterval in steps of 60 seconds, both shared through Base.
 */
package dream;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import unnamed.AudioPlayerThread;
import unnamed.ListMenuCanvas;
import unnamed.TimeFormat;

public class Reminder extends ListMenuCanvas {

	private String[] menuLabels = {"Back", "Help", "Exit"};
	private int[] menuFlags = {1, 1, 1, 1};
	private Base base;
	private Timer timer;
	private AudioPlayerThread player;
	private int elapsed = 0; // elapsed time
	/**
	 * Rebuilt by resetCountdown; elapsed counts up from 0 towards it.
	 */
	private int target; // seconds until the next clip is played


	public Reminder (Base baseref) {

		setItems(menuLabels, menuFlags);
		base = baseref;

	}


	public void showNotify () {

		resetCountdown();

		// A new Timer is made on every show because a cancelled Timer cannot be scheduled again;
		// stopTimer cancels it when the screen is hidden.
		timer = new Timer();

		TimerTask tick = new TimerTask () {
			public final void run () {
				// Runs on the timer's own thread, first at once and then every second.
				elapsed++;
				repaint();
				if (elapsed >= target) {
					playNextClip();
					resetCountdown();
				}
			}
		};
		timer.schedule(tick, 0, 1000);

	}


	public void hideNotify () {

		stopTimer();

	}


	/**
	 * Restarts the countdown so the new interval applies at once rather than after the old target.
	 */
	public final void setCheckInterval (int interval) {

		base.checkInterval = interval;
		resetCountdown();

	}


    private void playNextClip () {

        // While paused the expiry plays nothing, but the caller still restarts the countdown.
        if (base.paused)
            return;

        if (base.audioVolume > 0) {

            // iterate through the sequence and play the next clip
            int recordId = 0;

            // Advances base.last and wraps to index 0 after the end; e.g. with 3 entries and last
            // at 2, entry 0 plays next and last becomes 0.
            if ((base.last+1) < base.seq.size()) {
                recordId = Integer.parseInt(base.seq.elementAt(base.last+1).toString());
                base.last++;
            } else {
                recordId = Integer.parseInt(base.seq.elementAt(0).toString());
                base.last = 0;
            }

            player = new AudioPlayerThread (base, recordId);
            player.start();

        } else {

            // A one-second vibration replaces the clip, and any exception from the display call is
            // ignored.
            try {
                base.display.vibrate(1000);
            } catch (Exception e) {
            }

        }

    }


	private void resetCountdown () {

		elapsed = 0;
		// Target lies from ci - ci/6 up to ci - ci/6 + ci/2 - 1 seconds; e.g. ci 600 gives 500
		// plus 0..299, so 500 to 799; at the 180 floor, 150 to 239.
		target = new Random().nextInt(base.checkInterval/2) + base.checkInterval - base.checkInterval/6;

	}


	public final void stopTimer () {

		// Any exception is swallowed, including the one raised when no timer was ever created, so
		// callers can stop without checking.
		try {
			timer.cancel();
			timer = null;
			player = null;
		} catch (Exception e) {
		}

	}


    public void paint(Graphics g) {

        // solid background
        fillBackground(g, 0);

        // variables
        String timestamp;
        int y = screenHeight/2;
        Calendar currentTime = Calendar.getInstance();

        // populate the time string
        currentTime.setTime(new Date(System.currentTimeMillis()));
        // Calendar.HOUR counts 0..11; the clock shows 12 for 0.
        timestamp = (currentTime.get(Calendar.HOUR) + 11) % 12 + 1 + ":" +
                    TimeFormat.padTwoDigits(currentTime.get(Calendar.MINUTE)) + " " +
                    Base.AM_PM[currentTime.get(Calendar.AM_PM)];


        // ok. now start painting
        g.setFont(largeFont);
        g.setColor(0xffffff);
        g.drawString(timestamp, screenWidth/2, y, Graphics.BOTTOM|Graphics.HCENTER);
        y += softKeyFont.getHeight();
        g.setFont(softKeyFont);
        g.setColor(0x666666);
        // Time left shows as m:ss and as "00:00" once it is zero or less; the interval shows in
        // whole minutes, e.g. 600 seconds as "10 mins".
        g.drawString(TimeFormat.formatDuration(target-elapsed) + " | " + (int)Math.floor(base.checkInterval/60) + " mins", screenWidth/2, y, Graphics.BOTTOM|Graphics.HCENTER);

        // paint the menu and frame
        drawMenu(g);
        drawFrame(g);

        // now draw the volume bars
        drawVolumeBars(g, screenWidth/2, screenHeight-footerHeight+3, footerHeight-6, 1);

    }


	public final void drawVolumeBars (Graphics g, int xOffset, int yOffset, int windowHeight, int barSpace) {

        // Ten bars each take barSpace plus a one-pixel gap, so starting five steps left of xOffset
        // centers the row on it.
        int x = (xOffset-(5*(barSpace+1)));
        int top;

        for (int i=10; i<=100; i=i+10) {

            if (base.audioVolume >= i) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0x444444);
            }
			
            // Bar i is i percent of windowHeight, e.g. windowHeight 20 gives 2 for the first bar
            // and 20 for the last; a bar turns red once the volume reaches its step.
            int barHeight = (int)(((double)i/100)*(windowHeight));
            // Each bar stands on the baseline, its top its own height above it.
            top = windowHeight-barHeight;
            g.fillRect(x, top+yOffset, barSpace, barHeight);
            g.drawLine(x, yOffset+windowHeight, x, yOffset+windowHeight+1);
            x = x+barSpace+1;
        }

    }


    public final void updateSoftKeys () {
        centerLabel = "";
        leftLabel 	= "Options";
        rightLabel	= "Preview";
    }


    public final void onKeyPressed (int keyCode) {

        if (keyCode == softKeyLeft) {

            openMenu();

        } else if (keyCode == softKeyRight) {

            // The preview plays at once, and the countdown restarts so the next scheduled clip
            // comes a full target later.
            resetCountdown();
            playNextClip();

        } else if (keyCode == playKey) {

        } else if (keyCode == pageUpKey || keyCode == 2) {

            adjustVolume(-10);

        } else if (keyCode == downKey || keyCode == 6) {

            adjustInterval(-60);

        } else if (keyCode == pageDownKey || keyCode == 5) {

            adjustVolume(10);

        } else if (keyCode == upKey || keyCode == 1) {

            adjustInterval(60);

        }
    }


    /**
     * Only the volume and interval keys repeat while held; soft keys act once.
     */
    public final void onKeyRepeated (int keyCode) {
        if (keyCode == pageUpKey || keyCode == 2) {
            adjustVolume(-10);
        } else if (keyCode == downKey || keyCode == 6) {
            adjustInterval(-60);
        } else if (keyCode == pageDownKey || keyCode == 5) {
            adjustVolume(10);
        } else if (keyCode == upKey || keyCode == 1) {
            adjustInterval(60);
        }
    }


    public final void onMenuItemSelected (int index) {

        // Indexes follow menuLabels: Back, Help, Exit.
        if (index == 0) {

            stopTimer();
            base.showSelector();

        } else if (index == 1) {

            base.showHelp(Base.HELP_REMINDER);

        } else if (index == 2) {

            stopTimer();
            base.exitApp();

        }

    }


    private final void adjustVolume (int vol) {

        // Volume is clamped to 10..100, so this screen never sets it to 0; e.g. 100 + 10 stays 100
        // and 10 - 10 stays 10.
        vol = (vol+base.audioVolume);
        if (vol > 100) {
            vol = 100;
        } else if (vol < 10) {
            vol = 10;
        }
        base.audioVolume = vol;

    }


    private final void adjustInterval (int interval) {

        interval = interval + base.checkInterval;

        // The interval has a floor of 180 seconds and no ceiling.
        if (interval < 180)
            interval = 180;

        setCheckInterval(interval);

    }

}
