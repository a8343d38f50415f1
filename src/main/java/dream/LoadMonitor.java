/*
 * Progress screen driven by a background thread. begin starts run, which animates a sweeping band
 * while progress is negative; setProgress with a value of 0 or more switches to a filled bar. stop
 * ends the loop within one 100 ms sleep, and the Cancel key hands control to Base.loadCancelled.
 */
package dream;

import javax.microedition.lcdui.Graphics;

import unnamed.ListMenuCanvas;

public class LoadMonitor extends ListMenuCanvas
{

    /**
     * Negative means indeterminate, the absolute value being the band position; 0 to 1 is the
     * completed fraction.
     */
    public double progress = 0.0;
    public String message;
    private Thread worker;
    private boolean running = true;
    private Base base;

    public LoadMonitor(Base base, String message) {
        this.base = base;
        this.message = message;
    }

    public final void begin(String message) {
        running = true;
        this.message = message;
        worker = new Thread(this);
        worker.start();
        // Set negative so the worker animates; a later non-negative setProgress stops the
        // animation.
        progress = -0.001;
    }

    public void run() {
        double position = 0.01;
        try {            
            while (running) {
                if (progress < 0) {
                    // Steps of 0.05 every 100 ms, wrapping to 0.01 after passing 1.01, so one
                    // sweep takes about two seconds.
                    position += 0.05;
                    if (position > 1.01) {
                        position = 0.01;
                    }
                    setProgress(-position);
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
        running = false;
    }

    public final void setProgress(double percent) {
        // Only the upper end is clamped; negative input stays as the indeterminate marker.
        if (percent > 1.0) {
            percent = 1.0;
        }
        progress = percent;
        repaint();
    }

    public final void updateSoftKeys() {
        leftLabel = "";
        rightLabel = "Cancel";
    }

    public void keyPressed(int keyCode) {
        if (keyCode == softKeyRight) {
            base.loadCancelled();
        }
    }

    public void paint(Graphics g) {
        fillBackground(g, base.BGCOLOR);
        drawProgressBar(g);
        drawFrame(g);
    }

    public final void drawProgressBar(Graphics g) {
        int y = screenHeight / 2;
        int w = screenWidth - (screenWidth / 4);
        int startX = (screenWidth / 8);

        g.setFont(softKeyFont);

        //display message
        g.setColor(0x999999);
        g.drawString(message, screenWidth / 2, y, Graphics.BOTTOM | Graphics.HCENTER);

        //draw background
        g.setColor(0x333333);
        g.fillRect(startX, y + 3, w, 5);

        //draw progress
        double x;
        double width;

        g.setColor(base.MAIN_COLOR);
        if (progress >= 0) {
            width = Math.floor(progress * w);
            g.fillRect(startX, y + 3, (int) width, 5);
        } else {
            // Example for a 240-pixel screen: startX 30, track 180, band 60, travel 240. Progress
            // -0.1 gives x -6, clipped to x 30 with band 24; -0.9 gives x 186 with band trimmed to
            // 24, ending at 210.
            double bandWidth = screenWidth / 4;
            width = w + bandWidth;
            x = Math.abs(progress) * width - bandWidth + startX;
            if (x < startX) {
                bandWidth = Math.max(x + bandWidth - startX, 0);
                x = startX;
            } else if (x + bandWidth > screenWidth - startX) {
                bandWidth = Math.max(screenWidth - startX - x, 0);
            }
            g.fillRect((int) x, y + 3, (int) bandWidth, 5);
        }
    }
}
