/*
 * Moves and draws the player character over a grid of 10 columns by 7 rows, where cell = row * 10
 * + column and xcoords and ycoords give each column's and row's screen position. handleKeys
 * changes cell, moveTo turns the cell into a straight path of pathDiv + 1 points, and update,
 * called once per frame with the current time, steps along that path. update also applies the
 * level's cell rules through processCell and draws the sprite, bubble, hand and attention icon on
 * the canvas foreground. teleportTo starts the animState effect, which update advances while keys
 * are refused. level must be set before the first update.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen
{
    
    public Vector points;
    /**
     * Subtracted from a path point to get the sprite's top-left corner, so a path point lies 24 px
     * right of and 30 px below that corner.
     */
    public int robotOffsetX = 24, robotOffsetY = 30;
    public int targetX = 0, targetY = 0, fromX = 0, fromY = 0, pathIndex = 0;
    /**
     * Number of steps in each walk; a path holds pathDiv + 1 points, indexed 0 to pathDiv.
     */
    public int pathDiv = 7;
    public boolean moving = false;
    public Image bubble, attention, hand, handFlipped;
    public ImageStrip bubbleStrip, bubbleLeftStrip, robotstrip;
    public long time;    

    /**
     * caught selects sprite frame 5 while standing; only setCell and reset clear it.
     */
    public boolean caught, falling;
    // 0: normal, 1: sinking out of view, 2: rising at the teleport target
    public int animState;
    public int androidDy;
    /**
     * Counts consecutive pushes; processCell compares it with 2 when the character lands.
     */
    public int fallCount;
    /**
     * frames counts updates, and blink grows every second update to pick the walking frame.
     */
    public int frames = 1;
    public int blink;
    public int[] laneColumns = new int[]
    {
        2, 3, 6, 7
    };
    public int teleport_x, teleport_y;
    public long turnTime;
    /**
     * Milliseconds after turnTime during which the attention icon blinks.
     */
    public int delay = 4000;
    public boolean toggleAttention;
    public int attentionFrame;
    /**
     * Current cell as row * 10 + column, so 10 is row 1, column 0; the coordinate tables allow 0
     * to 69.
     */
    public int cell;
    public long animTime;
    /**
     * The bubble stays up this many ms after showBubble, and the hand handMs after FIRE.
     */
    public int animMs = 1500;
    public long handTime;
    public int handMs = 1500;
    /**
     * Minimum gap between accepted key calls, enforced only while downLeft is set; processCell
     * sets it to 0 while falling and 75 after landing.
     */
    public int inputTimeMs = 275;
    public long lastInputTime;
    /**
     * Set when LEFT or RIGHT enters a type 0 cell; while set, keys are throttled and refused
     * during a walk.
     */
    public boolean downLeft;
    public BufferedCanvas canvas;
    public int[] xcoords = new int[]
    {
        50,
        69,
        88,
        107,
        126,
        145,
        164,
        183,
        202,
        221
    };
    public int[] ycoords = new int[]
    {
        93,
        121,
        149,
        177,
        205,
        233,
        261
    };
    public Random rand;    
    public boolean enabled;
    public Level level;
    public int bubbleIndex;    
    /**
     * Path points advanced per update; with 1, a walk lasts pathDiv updates.
     */
    public int stepSize;

    public GameScreen(BufferedCanvas bgcanvas)
    {      
        this.canvas = bgcanvas;        
        cell = 10;
        
        bubbleStrip       = new ImageStrip("/images/npc/bubblestrip.png", 5, 30, 20, Sprite.TRANS_NONE);
        bubbleLeftStrip   = new ImageStrip("/images/npc/bubblestrip.png", 5, 30, 20, Sprite.TRANS_MIRROR);
        robotstrip        = new ImageStrip("/images/npc/guystrip.png", 6, 15, 20, Sprite.TRANS_NONE);
        try
        {
            bubble    = Image.createImage("/images/npc/test.png");
            attention = Image.createImage("/images/npc/attention.png");
            hand      = Image.createImage("/images/npc/hand.png");
            // The mirrored hand is cut from hand, so it needs hand loaded first; a failed load
            // leaves this and any later image null.
            handFlipped = Image.createImage(hand, 0,0,hand.getWidth(), hand.getHeight(), Sprite.TRANS_MIRROR);
        }
        catch (IOException ioe)
        {
        }

        rand = new Random();
        rand.nextInt(20);

        points = new Vector(pathDiv);
        enabled = true;
        falling = false;
        animState = 0;
        androidDy = 0;
        caught = false;
        bubbleIndex = 0;
        stepSize = 1;
        fallCount = 0;
        toggleAttention = false;
        time = System.currentTimeMillis();
        turnTime = time;
        // The position of cell 10.
        targetX = xcoords[0];
        targetY = ycoords[1];
    }


//unloads the images from memory forever.
    public final void releaseImages()
    {
        // Nothing here reloads these images, and update reads bubble's size and these frames, so
        // update should not run after this.
        bubbleStrip.releaseFrames();
        bubbleLeftStrip.releaseFrames();
        robotstrip.releaseFrames();
        bubble = null;
        attention = null;
        hand = null;
        handFlipped = null;
        System.gc();
    }



    /**
     * Returns to cell 10 in the constructor's state, except that fallCount, toggleAttention,
     * animTime and handTime keep their values.
     */
    public final void reset()
    {
        cell = 10;
        enabled = true;        
        falling = false;
        animState = 0;
        androidDy = 0;
        caught = false;
        bubbleIndex = 0;
        stepSize = 1;
        time = System.currentTimeMillis();
        turnTime = time;

        // placeAt builds a path whose points all equal cell 10's position, so moving is set and
        // the next pathDiv updates draw walking frames in place.
        placeAt(xcoords[0], ycoords[1]);
    }

    public final void showBubble(int index_)
    {
        // The bubble shows while time - animTime < animMs, so it lasts 1500 ms from the latest
        // update time.
        animTime = time;
        // Selects a frame of the 5-frame bubble strip, so 0 to 4.
        bubbleIndex = index_;
    }

    public final void hideBubble()
    {
        // Zero puts animTime far behind time, which holds a clock reading in ms, so the bubble
        // check fails.
        animTime = 0;
    }

    public final void setCell(int index_)
    {
        caught = false;
        cell = index_;
        // moveTo walks from the current target, or from the current path start if already moving,
        // to the new cell.
        moveTo();
    }

    public final void onCaught()
    {
        // Resetting turnTime reopens the attention window; processCell calls this on every update
        // while standing on a type 3 cell, so the icon keeps blinking there.
        turnTime = time;
        fallCount = 0;
        downLeft = false;
        caught = true;
    }

    private void buildPath()
    {
        // Example: from (50,121) to (69,121) stepX is 19/7 ≈ 2.71, giving x values 50, 52, 55, 58,
        // 60, 63, 66 after truncation, then exactly 69 from the last point.
        double stepX = (targetX - fromX) / (double) pathDiv;
        double stepY = (targetY - fromY) / (double) pathDiv;

        pathIndex  = 0;
        moving     = true;

        points.removeAllElements();

        for (int k = 0; k < pathDiv; k++)
            points.addElement(new Point((int)(fromX + k * stepX ),(int)(fromY + k * stepY )));
        points.addElement(new Point(targetX, targetY));        
    }

    private void processCell()
    {
        // Runs on every update while standing and enabled. Type 3 catches the character. Types
        // other than 1, 3 and 5 push it down, set falling and count a fall. After more than two
        // falls in a row, landing on a 1 or 5 cell catches it.
        if (moving == false && enabled)
        {
            if (level.cellTypes[ cell] == 3)
            {
                onCaught();                
            }
            else if (level.cellTypes[ cell] != 1 && level.cellTypes[ cell] != 5)
            {
                // Pushes the character with key code -2. The new cell is walked to immediately,
                // and falling then blocks UP, LEFT and RIGHT.
                handleKeys( - 2);

                // Standing still, handleKeys only changes cell, so this call starts the walk; if
                // the push was refused, the path has zero length but falling and fallCount still
                // change.
                moveTo();

                falling = true;             
                // With 0, the throttle in handleKeys never rejects while falling.
                inputTimeMs = 0;                
                fallCount++;                
            }
            else
            {
                inputTimeMs = 75;                
                // Example: three pushes in a row leave fallCount at 3, so landing catches; after
                // one or two it goes back to 0.
                if (fallCount > 2)
                {
                    onCaught();
                }
                else
                {
                    fallCount = 0;
                }
                falling = false;
            }
        }
    }

    // places the robot at (x_, y_) without moving
    private void placeAt(int x_, int y_)
    {
        fromX = x_;
        fromY = y_;
        targetX = x_;
        targetY = y_;
        // buildPath sets moving, so a zero-length walk of pathDiv updates follows.
        buildPath();
    }

    public final void moveTo()
    {        
        if (!moving)
        {
            //If we are currently standing still
            //startpoint becomes the endpoint
            fromX = targetX;
            fromY = targetY;
        }

        // Example: cell 23 gives xcoords[3] = 107 and ycoords[2] = 149; a row above 6 or a
        // negative cell indexes outside the tables.
        targetX = xcoords[cell % 10];
        targetY = ycoords[cell / 10];

        buildPath();
    }

    private void attentionBlink()
    {
        // Runs only while standing within delay ms of turnTime. The icon toggles on every tenth
        // call, so with attentionFrame starting at 0 it shows for 10 calls, then hides for 10.
        if (time - turnTime < delay && !moving)
        {
            if (attentionFrame++ % 10 == 0)
            {
                toggleAttention = !toggleAttention;
            }
            if (toggleAttention)
            {
                // Drawn 5 px left of and 2 px above the sprite's corner.
                canvas.drawImageOnForeground(this.attention, targetX - (this.robotOffsetX + 5), targetY - (this.robotOffsetY + 2));
            }
        }        
    }

    public final void update(long ms)
    {     
        // At column 9 the bubble moves 40 px left and uses the mirrored strip.
        int bubbleShift = 0;
        if (getColumn() == 9)
            bubbleShift = 40;
        if (frames++ % 2 == 0)
            blink++;
        // All later checks in this update, including those in processCell and the handleKeys call
        // it makes, use this time.
        time = ms;        
        if (animState == 0)
        {
            // Cleared here so the next teleport starts its sink from zero.
            androidDy = 0;
            // Runs before the movement step, so a push starts its walk in this same update.
            processCell();
            if (moving)
            {
                // pathIndex advances stepSize points per update. Once it reaches pathDiv, the walk
                // ends and the sprite is drawn at the target.
                pathIndex += stepSize;
                if (pathIndex >= pathDiv)
                {
                    moving = false;
                    // Frame 4 is shown while falling, frames 0 to 3 while walking, 5 once caught
                    // and 0 when idle.
                    if (falling)
                        canvas.drawImageOnForeground(robotstrip.getFrame(4), targetX - robotOffsetX, targetY - robotOffsetY);
                    else
                        canvas.drawImageOnForeground(robotstrip.getFrame(blink % 4), targetX - robotOffsetX, targetY - robotOffsetY);
                    if (time - animTime < animMs)
                    {
                        if (getColumn() == 9)
                        {
                            canvas.drawImageOnForeground(bubbleLeftStrip.getFrame(bubbleIndex), targetX - robotOffsetX + bubble.getWidth() - bubbleShift, targetY - robotOffsetY - bubble.getHeight());
                            return;
                        }
                        canvas.drawImageOnForeground(bubbleStrip.getFrame(bubbleIndex), targetX - robotOffsetX + bubble.getWidth() - bubbleShift, targetY - robotOffsetY - bubble.getHeight());
                    }
                    // Both returns end this update without attentionBlink; the last path point is
                    // never read, the target is drawn instead.
                    return;
                }
                // With stepSize 1 the points drawn are indexes 1 to pathDiv - 1; index 0 is
                // skipped because pathIndex grows first.
                Point p = (Point) points.elementAt(pathIndex);
                if (falling)
                    canvas.drawImageOnForeground(robotstrip.getFrame(4), p.pointX - robotOffsetX, p.pointY - robotOffsetY);
                else
                    canvas.drawImageOnForeground(robotstrip.getFrame(blink % 4), p.pointX - robotOffsetX, p.pointY - robotOffsetY);
            }
            else
            {
                // Standing: caught frame 5, otherwise idle frame 0.
                if (caught)
                    canvas.drawImageOnForeground(robotstrip.getFrame(5), targetX - robotOffsetX, targetY - robotOffsetY);
                else
                    canvas.drawImageOnForeground(robotstrip.getFrame(0), targetX - robotOffsetX, targetY - robotOffsetY);
                if (time - animTime < animMs)
                {
                    if (getColumn() == 9)
                        canvas.drawImageOnForeground(bubbleLeftStrip.getFrame(bubbleIndex), targetX - robotOffsetX + bubble.getWidth() - bubbleShift, targetY - robotOffsetY - bubble.getHeight());
                    else
                        canvas.drawImageOnForeground(bubbleStrip.getFrame(bubbleIndex), targetX - robotOffsetX + bubble.getWidth() - bubbleShift, targetY - robotOffsetY - bubble.getHeight());
                }
                // The hand shows for handMs after FIRE and only in column 0 or 9, flipped at
                // column 9.
                if (time - handTime < handMs)
                {
                    if (getColumn() == 9)
                    {
                        canvas.drawImageOnForeground(handFlipped, targetX - (robotOffsetX - 9), targetY - (robotOffsetY - 4));
                    }
                    else if (getColumn() == 0)
                    {
                        canvas.drawImageOnForeground(hand, targetX - (robotOffsetX + 5), targetY - (robotOffsetY - 4));
                    }
                }
            }
        }
        else if (animState == 1)
        {                             
            // The clip starts androidDy rows below the sprite top, so each update hides 3 more
            // rows until bubble's full height is gone; bubble's size serves as the clip box.
            canvas.setForegroundClip(targetX - (robotOffsetX ), targetY - (robotOffsetY ) + androidDy, bubble.getWidth(), bubble.getHeight() - androidDy);
            canvas.drawImageOnForeground(robotstrip.getFrame(0), targetX - (robotOffsetX ), targetY - (robotOffsetY ));
           
            if (time - handTime < handMs)
            {
                // cell already holds the destination passed to teleportTo.
                if (cell == 56)
                {
                    canvas.drawImageOnForeground(handFlipped, targetX - (robotOffsetX - 9), targetY - (robotOffsetY - 4));
                }
                else if (cell == 11)
                {
                    canvas.drawImageOnForeground(hand, targetX - (robotOffsetX + 5), targetY - (robotOffsetY - 4));
                }
            }
            // Without this reset, later drawing this frame, attentionBlink included, would be cut
            // to the box.
            canvas.resetForegroundClip();
            androidDy += 3;
                 
            if (androidDy >= bubble.getHeight())
            {
                animState = 2;
                // The target jumps while androidDy is at its largest, so state 2 starts fully
                // hidden.
                targetX = teleport_x;
                targetY = teleport_y;
            }
        }
        else if (animState == 2)
        {
            // androidDy now drops by 3 each update, shrinking the hidden rows; once it is negative
            // the clip reaches above the sprite and it shows whole until below -10.
            canvas.setForegroundClip(targetX - (robotOffsetX ), targetY - (robotOffsetY ) + androidDy, bubble.getWidth(), bubble.getHeight() - androidDy);
            canvas.drawImageOnForeground(robotstrip.getFrame(0), targetX - (robotOffsetX ), targetY - (robotOffsetY ));
            canvas.resetForegroundClip();
            androidDy -= 3;
            if (androidDy < -10)
            {
                animState = 0;
                // moving is cleared, so the next moveTo starts from the teleport spot; points
                // still hold the old path.
                moving = false;
            }
        }
        attentionBlink();
    }

    /**
     * x_ and y_ are a sprite top-left corner, and the offsets turn them into a path point. cell is
     * set without moveTo, and keys are refused until the effect ends.
     */
    public final void teleportTo(int x_, int y_, int cell)
    {
        animState = 1;
        teleport_x = x_ + robotOffsetX;
        teleport_y = y_ + robotOffsetY;
        this.cell = cell;
    }

    public final void pause()
    {
        enabled = false;
    }

    public final void resume()
    {
        enabled = true;
    }

    public final int getRowNumber()
    {
        // One-based row, e.g. cell 23 gives 3.
        return ((cell / 10) + 1);
    }

    public final int getRow()
    {
        return (cell / 10);
    }

    public final int getColumn()
    {
        return cell % 10;
    }

    public final int getLaneIndex()
    {
        // Returns the position of the current column in laneColumns, or -1 if it is not listed.
        if (cell % 10 == laneColumns[0])
            return 0;
        // Example: cell 36 has column 6, which is laneColumns[2], giving 2.
        if (cell % 10 == laneColumns[1])
            return 1;
        if (cell % 10 == laneColumns[2])
            return 2;
        if (cell % 10 == laneColumns[3])
            return 3;
        return - 1;
    }

    /**
     * Returns false when animState is not 0, when throttled, when refused during a downLeft walk,
     * when UP or DOWN meets a type 4 or 7 cell, for DOWN at row 6, and for FIRE; otherwise true,
     * even if no direction applied. A cell change is not walked to here; the caller must call
     * moveTo.
     */
    public final boolean handleKeys(int keyCode)
    {
        if(animState != 0) return false;
        if (time - lastInputTime < inputTimeMs && downLeft)
        {            
            return false;
        }
        // Every call past these checks, pushes from processCell included, restarts the interval.
        lastInputTime = time;

        if (moving && downLeft)
        {
            return false;
        }

        if (moving)
        {
            // The path restarts from the point being shown toward the current cell. The cell
            // change below is walked to only on a later moveTo.
            Point p = (Point) points.elementAt(pathIndex);
            fromX = p.pointX;
            fromY = p.pointY;
            moveTo();
        }
        // Any accepted key hides the bubble; FIRE shows it again below.
        animTime = 0;
        switch (canvas.getGameAction(keyCode))
        {
            case Canvas.UP:
                if ((cell / 10) > 0 && !falling)
                {
                    cell = cell - 10;
                    // Types 4 and 7 block movement, so the step is undone.
                    if (level.cellTypes[ cell] == 4 || level.cellTypes[ cell] == 7)
                    {
                        cell = cell + 10;
                        return false;
                    }
                    downLeft = false;
                    break;
                }
                break;
            case Canvas.LEFT:
                // (cell + 1) % 10 != 1 means the column is not 0; e.g. cell 20 gives 21 % 10 = 1
                // and is refused. The neighbour's type is checked before moving.
                if ( (cell + 1) % 10 != 1 && !falling && level.cellTypes[ cell - 1] != 4 && level.cellTypes[ cell - 1] != 7)
                {
                    cell = cell - 1;
                    if (level.cellTypes[ cell] == 0)
                    {
                        // Entering a type 0 cell sets downLeft, turning on the throttle and
                        // refusing keys while walking.
                        downLeft = true;
                    }
                    else
                        downLeft = false;
                }
                break;
            case Canvas.RIGHT:
                // (cell + 1) % 10 != 0 means the column is not 9; e.g. cell 29 gives 30 % 10 = 0
                // and is refused.
                if ( (cell + 1) % 10 != 0 && !falling && level.cellTypes[ cell + 1] != 4 && level.cellTypes[ cell + 1] != 7)
                {
                    cell = cell + 1;
                    if (level.cellTypes[ cell] == 0)
                    {
                        downLeft = true;
                    }
                    else
                        downLeft = false;
                }
                break;
            case Canvas.DOWN:
                // DOWN is allowed while falling. On row 6 it is rejected.
                if ( (cell / 10) < 6)
                {
                    cell = cell + 10;
                    if (level.cellTypes[ cell] == 4 || level.cellTypes[ cell] == 7)
                    {
                        cell = cell - 10;
                        return false;
                    }
                    downLeft = false;
                    break;
                }
                else
                    return false;
            case Canvas.FIRE:
                // handTime and the bubble drive the hand and bubble drawing in update; FIRE never
                // moves the character.
                handTime = time;
                showBubble(0); 
                return false;
        }
        return true;
    }
}
