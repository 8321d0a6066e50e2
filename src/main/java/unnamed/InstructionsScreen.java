/*
 * Shows the first instructions page in a loop on its own thread until FIRE returns to the main
 * screen. start launches the loop once; each frame draws the page on the foreground, repaints and
 * sleeps to keep about 45 ms per frame. FIRE clears running, and the loop then exits and releases
 * the page image.
 */
package unnamed;

import code.RobotakiMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class InstructionsScreen extends BufferedCanvas implements Runnable
{

    public int pageCount;
    public Thread thread;
    public RobotakiMidlet midlet;
    private volatile boolean running = false;
    public Image[] pageImages;
    public boolean leaving;

    public long frameStart = 0, frameEnd = 0;
    public int frameDelay = 45;


    public InstructionsScreen(RobotakiMidlet midlet, Image fore, Image back)
    {
        super(fore, back);
        this.midlet = midlet;
        pageCount = 3;
        pageImages = new Image[pageCount];
        try
        {
            // A load failure leaves pageImages[0] null and is only printed.
            pageImages[0] = Image.createImage("/images/instructionsimgs/page1.png");
        }
        catch (IOException ex)
        {
            System.out.println("Instructions exception!");
        }
        leaving = false;
    }

    public final void start()
    {
        if (thread == null)
        {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    private void stopLoop()
    {
        running = false;
    }

    public final void run()
    {
        // The loop also ends if thread refers to another thread.
        while (Thread.currentThread() == thread && running == true)
        {
            frameStart = System.currentTimeMillis();
            // Redrawn every frame because paint copies the background over the foreground after
            // showing it.
            drawImageOnForeground(pageImages[0], 0, 0);
            repaint();
            frameEnd = System.currentTimeMillis();
            throttleFrame();
        }
        // Runs on the loop thread after it exits, dropping the page image.
        this.release();
    }

    public final void release()
    {        
        pageImages[0] = null;
        super.release();
        System.gc();
    }

    private boolean throttleFrame()
    {
        // throttle our frame rate
        final int elapsedTime = (int) (frameEnd - frameStart);
        // Example: a frame that took 15 ms sleeps 30 ms; frames of 45 ms or more do not sleep.
        if (elapsedTime < frameDelay)
        {
            try
            {
                Thread.sleep(frameDelay - elapsedTime);
                return true;
            }
            catch (InterruptedException ex)
            {
                return false;
            }
        }
        return false;
    }

    public final void keyPressed(int keyCode)
    {
        switch (getGameAction(keyCode))
        {
            case Canvas.FIRE:
                // leaving makes repeated FIRE presses call showMain once; the loop stops at its
                // next check.
                if (!leaving)
                {
                    leaving = true;
                    stopLoop();
                    midlet.showMain();
                }
                break;
        }
    }
}
