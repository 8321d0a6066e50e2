/*
 * Animates an eye image that hops between fixed spots on the canvas foreground, moving to a new
 * spot every stepInterval ms along a short straight path and switching to a dead image after
 * enough hits. update feeds advance, which on each timer expiry runs advanceStage, then
 * applyStage, and applyStage calls buildPath to fill points. Later calls walk pathIndex through
 * points and draw one image per call. takeHit calls blink.damage, and once blink.isEmpty reports
 * true, die fixes the stage and slows the timer.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Eye extends Object
{
    public Image eyeImage, deadEyeImage;
    
    public BufferedCanvas view;
    public BlinkTimer blink;
    
    
    public int stage;
    public int targetX = 0, targetY = 0;
    public int startX = 0, startY = 0;
    public int pathIndex = 0;
    public boolean moving = false;
    /**
     * lastStepTime starts at 0, so the first advance with now above stepInterval moves the eye at
     * once. stepInterval is 3000 ms while alive and 12000 ms after die.
     */
    public long lastStepTime, stepInterval = 3000, now;
    public Vector points;
    
    public boolean dead;

    public Eye(BufferedCanvas view)
    {
        this.view = view;
        try
        {
            this.eyeImage = Image.createImage("/images/npc/eye.png");
            this.deadEyeImage = Image.createImage("/images/npc/deadeye.png");
        }
        catch (IOException ioe)
        {
        }
        
        points = new Vector(5);
        stage = 0;
        moving = false;
        targetX = 125;
        targetY = 20;
        dead = false;
        blink = new BlinkTimer(this.view,95,2);
    }
    
    public final void releaseImages()
    {
        this.eyeImage = null;
        this.deadEyeImage = null;
        
    }
    
    private void die()
    {
    	//different eye drawable when dead
        stage = 2;
        // Calling applyStage here starts the move to stage 2's spot (117,17). Once dead is set,
        // advanceStage returns early, so the eye stays at that stage.
        applyStage();
        stepInterval = 12000;
        //eye dead
        dead = true;
        
        
    }
    
    public final void takeHit()
    {
        blink.damage();
    
        if(blink.isEmpty() )
        {
            die();
        }
    }
    
    public final boolean isDead()
    {
        
        if (dead)
        {
            return true;
        }
            return false;
  
    }
    
    public final void reset()
    {
        stepInterval = 3000;
        dead = false;
        //restart idle waiting countdown
        blink.reset();
    }
    
    /**
     * Fills points with six positions: five evenly spaced from the start, truncated to int, plus
     * the exact target. From (125,20) to (105,12) the step is (-4,-1.6), giving x 125, 121, 117,
     * 113, 109, then 105.
     */
    private void buildPath()
    {
        double diffX = targetX - startX;
        double diffY = targetY - startY;
        double incrX, incrY;
        incrX = diffX / 5.0;
        incrY = diffY / 5.0;
        pathIndex = 0;
        moving = true;
        
        points.removeAllElements();
        for(int i = 0; i < 5; i++ )
        {
            points.addElement(new Point((int)(startX + incrX*i), (int)(startY + incrY*i)));
        }
        points.addElement(new Point(targetX, targetY));
    }
    
    public final void update(long now)
    {
        advance(now);
    }
    
    private void advance(long now)
    {
        this.now = now;
       
        Point p;
        blink.draw();
        if ((this.now -lastStepTime)> stepInterval)
        {
        
                advanceStage();
                applyStage();
                lastStepTime = this.now;
           
        }
        
        if(moving)
        {
            // Incrementing before reading means index 0, the start, is never drawn. Indices 1 to 5
            // are drawn on five calls, and the sixth call clears moving and draws at the target.
            pathIndex++;
            if(pathIndex > 5){
                moving = false;
                if(dead)
                    this.view.drawImageOnForeground(deadEyeImage, targetX , targetY);
                else
                    this.view.drawImageOnForeground(eyeImage, targetX , targetY);
                
                return;
            }
            else
            {
            p = (Point)points.elementAt(pathIndex);
            if(!dead)
                this.view.drawImageOnForeground(eyeImage, p.pointX, p.pointY);
            else
                this.view.drawImageOnForeground(deadEyeImage, p.pointX, p.pointY);
        }
        }else
        {
            if(dead)
                this.view.drawImageOnForeground(deadEyeImage, targetX , targetY);
            else
                this.view.drawImageOnForeground(eyeImage, targetX, targetY);
        }
        
    }
    
    private void advanceStage()
    {
        if(dead) return;
        
        // Stages cycle 0 to 5. applyStage has no case for stage 0, so the target is kept and that
        // path has no length.
        if(stage < 5) stage++;
        else 
        	stage = 0;
       
    }
    
    private void applyStage()
    {

        // The old target becomes the start, so each move begins where the last one ended.
        startX = targetX;
        startY = targetY;
        switch(stage)
        {
            case 1:
                targetX = 105;
                targetY = 12;
                break;
            case 2:
                targetX = 117;
                targetY = 17;
                break;
            case 3:
                targetX = 125;
                targetY = 17;
                break;
            case 4:
                targetX = 125;
                targetY= 12;
                break;
            case 5:
                targetX = 107;
                targetY= 17;
                break;
        }
    buildPath();
    }
}
