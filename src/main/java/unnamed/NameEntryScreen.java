package unnamed;

import code.RobotakiMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Name-entry screen. FIRE submits the score once and returns to the main screen.
 */
public final class NameEntryScreen extends TextCanvas
{
  public RobotakiMidlet midlet;
  public Image nameImage;           //background image
  public boolean submitted = false;

  /**
   * Waits briefly, then loads the name entry image.
   */
  public NameEntryScreen(RobotakiMidlet midlet, Image fore,
                          Image back)
  {
    super(fore, back);

    try                        {
          // Blocks the constructing thread for 200 ms.
          Thread.sleep(200);
    }catch(InterruptedException ie){}
    try
    {
        nameImage = Image.createImage("/images/main/nameentry.png");
    }
    catch (IOException e){ }
    this.midlet = midlet;
  }

  /**
   * Runs the name entry loop.
   */
  public final void run()
  {
    // The background is drawn once, before the loop.
    drawImageOnBackground(nameImage, 0, 0);

    while ((Thread.currentThread() == thread) && running )
    {
      render();
      repaint();                //show the new frame
      try                        {
        Thread.sleep(frameDelay );
      }catch(java.lang.InterruptedException ie){}
    }
    // The screen releases itself after its loop ends.
    release();
  }

  /**
   * Releases the name entry image.
   */
  public final void release()
  {
    nameImage  = null;
    super.release();
    System.gc();
  }

  /**
   * Submits the score when FIRE is pressed.
   */
  public final void keyPressed(int keyCode)
  {
    // Base key handling runs first.
    super.keyPressed(keyCode);
    int keyAction = getGameAction(keyCode);
    if (keyAction == Canvas.FIRE && ! submitted)
    {
       submitted = !submitted;
       stop();   //end the loop; super.keyPressed has saved the score
       midlet.showMain();
    }
  }                 //keypressed
}
