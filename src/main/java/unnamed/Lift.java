/*
 * Moves a lift image along one column of a floor grid, one floor every moveDelay ms, and turns
 * around at the top and bottom floors. Its position is kept in targetSlot: the tens digit picks a
 * row of floorYs, and the parity picks one of the two x values in columnXs. tickTimer calls
 * stepFloor to change the slot, then advanceTarget to turn it into a straight path in points via
 * buildPath. update moves pathIndex one step per call and draws the image shifted by drawOffsetX
 * and drawOffsetY. handleKey lets UP and DOWN change the slot between timer steps.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

//contains constructor for the four lift objects
public final class Lift extends Object
{   public int floorYs[];
    public int[][] columnTable;
    public int[] columnXs;
    public BufferedCanvas view;
    public Image liftImage;
    public Random random;

    public int baseLevel;
    /**
     * The constructors replace moveDelay with 1000 plus a random 0 to 349, so it ends up between
     * 1000 and 1349 ms. steps is the number of path segments.
     */
    public int targetSlot, drawOffsetX = 21, drawOffsetY = 29, previousSlot, moveDelay = 1250, stepSize = 1, steps = 7;
    public int targetX = 0, targetY = 0, startX = 0, startY = 0;
    public int column;
    public long now, lastStepTime;
    public boolean ascending, paused;
    public boolean moving = false;
    public Vector points;

    /**
     * column must be 0 to 3. Any other value leaves columnXs null, and the read of columnXs[0]
     * then fails.
     */
    public Lift(BufferedCanvas view, int column, int theme)
    {	
    	//the table that lifts will use
	    floorYs = new int[] { 88, 116, 144, 172, 200, 228, 256 };
	    columnTable = new int[][] { { 60, 88 }, { 88, 107 }, { 145, 164 }, { 164, 183 } };
	    
	    this.view = view;
        this.column = column; //lifts are only affected by their column
        previousSlot = 0;
        ascending = true;
        
    	try
        {
        	if(theme==1)
        		this.liftImage = Image.createImage("/images/npc/bluelift.png");
        	else
        		this.liftImage = Image.createImage("/images/npc/orangelift.png");      	
        }
        catch (IOException ioe)
        {
        }
        
        random = new Random();
        random.nextInt(20);
        points = new Vector(40);
        
        //random delay per lift to randomize movements
        moveDelay = 1000+random.nextInt(350);
        
    	now = System.currentTimeMillis();
        lastStepTime = now;
        targetSlot = 1;
        
        
 
        //determine the path
        switch (column)
        {
        	case 0:
        		columnXs = columnTable[0];
        		break;
        	case 1:
        		columnXs = columnTable[1];
        		break;
        	case 2:
        		columnXs = columnTable[2];
        		break;
        	case 3:
        		columnXs = columnTable[3];
        		break;
        }

        // The lift starts at floor 0 on columnXs[0]. With targetSlot 1, the first advanceTarget
        // heads for columnXs[1], so column 0 first slides from (60,88) to (88,88).
        targetX = columnXs[0];
        targetY=floorYs[0];
           
      
        paused = false;
        baseLevel = 10;
        
        advanceTarget(); //target floor 1
        
        try
        {
          // Pauses the constructing thread for 50 ms. An interrupt just ends the pause.
          Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
        
        }
    }
	
    
    public Lift(BufferedCanvas view, int column, int theme, int[] floors, int[][] colTable, int baseLevel)
    {	
    	//Constructor with control over the level thats why there are extra parameters
        this.view = view;
        this.floorYs = floors;
        this.columnTable = colTable;
        this.column = column; //lifts are only affected by their column
        previousSlot = 0;
        // baseLevel shifts the result of currentFloor. The other constructor uses 10.
        this.baseLevel = baseLevel;
	    
        ascending = true;
        
    	try
        {
        	if(theme==1)
        		this.liftImage = Image.createImage("/images/npc/bluelift.png");
        	else
        		this.liftImage = Image.createImage("/images/npc/orangelift.png");      	
        }
        catch (IOException ioe)
        {
        }
        
        random = new Random();
        random.nextInt(20);
        points = new Vector(40);
        
        //random delay per lift to randomize movements
        moveDelay = 1000+random.nextInt(350);
        
    	now = System.currentTimeMillis();
        lastStepTime = now;
        targetSlot = 1;
        
        
 
        //determine the path
        switch (column)
        {
        	case 0:
        		columnXs = columnTable[0];
        		break;
        	case 1:
        		columnXs = columnTable[1];
        		break;
        	case 2:
        		columnXs = columnTable[2];
        		break;
        	case 3:
        		columnXs = columnTable[3];
        		break;
        }
        
        targetX = columnXs[0];
        targetY = floorYs[0];
           
      
        paused = false;
        advanceTarget();
        
        try
        {
          Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
        
        }
    }
    
//    Returns the floor the lift is currently located during its turns
    public final int currentFloor(){
    	//stop
    	if(!moving){
    		// Example with baseLevel 10: previousSlot 21 gives 31/10 = 3 when stopped, 4 while
    		// moving with ascending set, and 2 while moving with it clear.
    		return (previousSlot+baseLevel)/10;
    	}
    	else{
    		if(ascending){//up
    			return (previousSlot+10+baseLevel)/10;
    		}
    		else{//down
    			return (previousSlot-10+baseLevel)/10;
    		}
    	}
    }
  

    private void buildPath()
    {
        double diffX = targetX - startX;
        double diffY = targetY - startY;
        double incrX, incrY;

        // With steps at 7, points gets eight entries: seven truncated points from the start plus
        // the exact target. From x 60 to 88 the increment is 4, giving 60, 64, and so on up to 84,
        // then 88.
        incrX = diffX / steps;
        incrY = diffY / steps;
        pathIndex = 0;
        moving = true;
        
        points.removeAllElements();
        for(int i = 0; i < steps; i++ )
        {
            points.addElement(new Point((int)(startX + incrX*i), (int)(startY + incrY*i)));
        }
        points.addElement(new Point(targetX, targetY));
    }

    public final void advanceTarget()
    { 
       // Only when the lift is idle does the last target become the new start. While it is moving,
       // handleKey has already set start to the current path point.
       if(!moving){
          startX = targetX;
          startY = targetY;
       }
              

       targetX = columnXs[(targetSlot%2)];
       targetY = floorYs[( targetSlot/ 10 )];
       

       //now to create a path
       buildPath();
       
       //finally set it
       previousSlot = targetSlot;
    }
    
    
    
    public int pathIndex = 0;

    public final void update(long now)
    {
        this.now = now;
        this.tickTimer();   
        
        Point p;

        if(moving)
        {
            // Stops once pathIndex reaches steps. Indices 1 to 6 are drawn on successive calls,
            // and the seventh call draws at the target; index 0 is never drawn.
            pathIndex+=stepSize;
            if(pathIndex>=steps){
                moving = false;
                this.view.drawImageOnForeground(liftImage, targetX-drawOffsetX, targetY-drawOffsetY);
                return;
            }
            else{
            	p = (Point)points.elementAt(pathIndex);
            	this.view.drawImageOnForeground(liftImage, p.pointX-drawOffsetX, p.pointY-drawOffsetY);
            }
        }
        else
        	this.view.drawImageOnForeground(liftImage, targetX-drawOffsetX, targetY-drawOffsetY);
       
 
    }
    
    private void tickTimer()
    { 
    	//updates timer, if its time to move,step,floor
        if ((now -lastStepTime)> moveDelay)
        {
          // When paused, lastStepTime is not updated, so a move happens on the first tick after
          // paused is cleared.
          if(!paused)
          {
          	stepFloor();
         	advanceTarget();
        	lastStepTime = now;
          }
        }
    }
    

    
    public final void handleKey(int keyCode)
    {
    	Point p;
    	if(moving){
    		// Rebuilds the path from the current point to the same slot, so the lift does not jump
    		// back to its old start. pathIndex returns to 0.
    		p = (Point)points.elementAt(pathIndex);
    		startX = p.pointX;
    		startY = p.pointY;
    		advanceTarget();
    	}
        previousSlot = targetSlot;

        // UP lowers the floor index, DOWN raises it, and at either end the key only flips
        // ascending. No path is built here; the slot takes effect when tickTimer next calls
        // advanceTarget.
        switch (this.view.getGameAction(keyCode))
        {
          case Canvas.UP:
              if((targetSlot / 10 )>0)
                targetSlot-=10;
          	  else
          		ascending = !ascending;
                break;          
          
          case Canvas.DOWN:
        	  if((targetSlot / 10) < (floorYs.length-1))
                targetSlot+=10;
              else
              	ascending = !ascending;
              break;
       
      }
    }
    
//    Moves the lift one floor in its current direction, turning around at the ends
    private void stepFloor()
    {
        previousSlot = targetSlot;
        int key;
        
        // ascending maps to UP, which lowers the floor index. At an end, the flip leaves
        // targetSlot unchanged, so that tick's path has no length: from slot 1, ascending flips to
        // false, and the next tick goes to slot 11.
        if(ascending)
        	key = Canvas.UP;
        else
        	key = Canvas.DOWN;      
        
        switch (key)
        {
          case Canvas.DOWN:
           if((targetSlot / 10) < (floorYs.length-1))
              targetSlot += 10;
          else
              ascending = !ascending;
            break;
          
          case Canvas.UP:
           if ((targetSlot / 10) >0)
                targetSlot -= 10;
              else
              	ascending = !ascending;
                break;          
        }

	}

	
}
