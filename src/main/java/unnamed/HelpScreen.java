/*
 * Shows a numbered list of the inherited scores entries over a decor image, redrawing it in a
 * paced loop on the inherited thread until a key returns to the main screen. run draws the decor
 * once, then repeats drawItems and repaint. keyPressed clears running, which ends the loop, and
 * run then frees the images.
 */
package unnamed;

import code.RobotakiMidlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

public final class HelpScreen extends HighScoreScreen{// have as baseclass the highscore screen
  public RobotakiMidlet midlet;
 
  public int frameDelay = 45;
  public boolean dismissed;
  public BitmapFont font;
  
  public HelpScreen(RobotakiMidlet midlet, String decorFilename,Image fore,Image back){
	super(fore,back);  
    
	try
    {
      super.decorImage = Image.createImage(decorFilename);
    }
    catch (IOException ioe)
    {
    }
    
    font = new BitmapFont(this, 
            "/images/fontimgs/fontstrip.png", 
            10/*FONT WIDTH*/, 
            10/*FONT HEIGHT*/);
    this.midlet = midlet;
    
    this.dismissed = false;
  }
       
  private void drawItems()
  {
    int i = 1;    
    this.setForegroundColor(255,255,255);
    
    Enumeration n = super.scores.elements();
    
    String t;
    
    while(n.hasMoreElements())
    {    
      t = (String)n.nextElement();
      // Each entry gets its 1-based position. y is i*20+55, so the first line sits at 75 and the
      // second at 95, with x fixed at 60.
      font.drawString(Integer.toString(i) + 
                      " " + 
                      t, 
                      60,  
                      (i++ * 20) + 35 + 20);
    }
    
   
    this.restoreForegroundColor();
  }

  public final synchronized void run()
  {
    this.drawImageOnBackground(decorImage, 0,0 );
    
    long st, end;
    int diff;
    
    while (Thread.currentThread() == super.thread &&  super.running)  
    {
      
      
      st = System.currentTimeMillis();
      
      this.drawItems();
      
      this.repaint();
      
      end = System.currentTimeMillis();
      
      diff = (int)(end - st);
      // Sleeps off the rest of the 45 ms frame: a pass taking 10 ms sleeps 35. An interrupt only
      // shortens that frame.
      if (diff < frameDelay)
      {      	
        try
        {    
          Thread.sleep(frameDelay-diff);        
        }
        catch (InterruptedException ex)
        {
        
        }
      }
    }
    
    this.release();
    
  }
  
  public final void release()
  {
    super.decorImage = null;
    font.release();
    super.release();
    System.gc();//call the garbage collector   
  }

  public final void keyPressed(int keyCode)
  {
	  // dismissed makes only the first key press act.
	  if(!dismissed)
	  {
		  dismissed = !dismissed;
		  super.running = false;
		  midlet.showMain();
	  }
  }
  
}//end class
