/*
 * Moves a panel image around four corners in turn, (44,88), (177,88), (177,200), (44,200), chosen
 * by frame modulo 4. It also reports the current corner and a matching value from targetCells.
 * update advances the frame counter based on elapsed time and call count, then draws at the
 * current corner.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TeleportPanel extends Object
{
    public Image panelImage;
  
    public BufferedCanvas view;
    public long now, lastFrameTime;
    public int  frame;
    public boolean paused;
    public int[] xPositions = { 44, 177 };
    public int[] yPositions = { 88, 200 };
    /**
     * getTargetCell pairs these four values with the corners in the same order as draw.
     */
    public int[] targetCells = { 11, 18, 58, 51 };
    public int frameInterval = 2500;
    public int tickCount;
    public TeleportPanel(BufferedCanvas view)
    {
        this.view = view;
        try
        {
        	panelImage = Image.createImage("/images/npc/teleportpanel.png");
        }
        catch (IOException ioe)
        {
        }
        
        now = System.currentTimeMillis();
        lastFrameTime = now;
        paused = false;
        tickCount = 0;
    }
   
    public final void pause()
    {
        paused = true;
    }

    public final void resume()
    {
        paused = false;
    }
    

    public final int getTargetCell()
    {
        switch (frame%4)
        {

            case 0:
            	return targetCells[0];
            case 1:
            	return targetCells[1];
            case 2:
            	return targetCells[2];
            case 3:
            	return targetCells[3];
        }
        return 0;
    }
    
    public final int getXPosition()
    {
        switch (frame%4)
        {
          case 0:
          	return xPositions[0];
          case 1:
          	return xPositions[1];
          case 2:
          	return xPositions[1];
          case 3:
          	return xPositions[0];
        }
        return 0;
    }
    
    public final int getYPosition()
    {
      switch (frame%4)
      {
        case 0:
        	return yPositions[0];
        case 1:
        	return yPositions[0];
        case 2:
        	return yPositions[1];
        case 3:
        	return yPositions[1];
      }
      
      return 0;
    }

    /**
     * ticks counts every advanceFrame call, and tickCount rises on every tenth one.
     */
    public int ticks;

	private void advanceFrame(long now)
    {
        this.now = now;
        
        
        // A corner change needs three things: more than frameInterval ms since the last change,
        // paused being false, and tickCount at 10. While waiting, tickCount climbs only to 5. So
        // once the time has passed, about five more increments, roughly 41 to 50 more calls, are
        // needed before frame moves.
        if ((this.now -lastFrameTime)> frameInterval && !paused)
        {
            	if(tickCount >= 10){
            		tickCount = 0;
            		frame++;
            		lastFrameTime = this.now;
            		return;
            	}else
            	{
            		// This is a post-increment, so the check uses the old ticks: tickCount goes up
            		// on calls where ticks was 0, 10, 20 and so on.
            		if(ticks++%10==0){
            			tickCount++;
            			return;
            		}
            	}
        }else
        {
            if(ticks++%10==0&&tickCount<5){
    			tickCount++;
    			return;
    		}
        }
        
    }
    
    public final void update(long now)
    {
        advanceFrame(now);
        draw();
    }
    
    private void draw()
    {
        switch (frame%4)
        {
          case 0:
          	  this.view.drawImageOnForeground(panelImage,xPositions[0], yPositions[0]);
              break;
          case 1:
          	  this.view.drawImageOnForeground(panelImage,xPositions[1], yPositions[0]);
              break;
          case 2:
          	this.view.drawImageOnForeground(panelImage,xPositions[1], yPositions[1]);
              break;
          case 3:
          	this.view.drawImageOnForeground(panelImage,xPositions[0], yPositions[1]);
        }
    }

}
