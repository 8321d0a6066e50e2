/*
 * Replays a list of key codes, one every stepDelay ms, to walk a sprite across a grid whose column
 * and row positions come from pathX and pathY. Each applied action changes row or column, and
 * updateTarget builds a path of moveStep + 1 points to the new position. update, called once per
 * frame with the current time, runs tick and then draws the walk image along the path or the idle
 * image at the target. actions starts empty and must be filled before the first update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Robot
{

    public boolean moving = false;
    public int targetX = 0, targetY = 0;
    public int startX = 0, startY = 0;
    public int pathIndex = 0;
    public int row, column;
    /**
     * Subtracted from a point to get the image's top-left corner, 21 px each way.
     */
    public int robotOffsetX = 6 + 15, robotOffsetY = 13 + 8;
    public Vector path;
    public int stepDelay = 250;
    public int[] pathX, pathY;
    public long startTime;
    public BufferedCanvas canvas;
    public Image idleImage, walkImage;
    public int moveStep = 5;
    public long now;
    /**
     * Game-action key codes replayed in order by tick.
     */
    public int[] actions = new int[0];
    public int actionIndex = 0;
    public int gridRow, gridColumn;
    public boolean active;

    public Robot(BufferedCanvas basecanvas, int[] pX, int[] pY, int steps, int delay, Image idleImg, Image walkImg)
    {
        moveStep = steps;
        stepDelay = delay;
        pathX = pX;
        pathY = pY;
        targetX = pathX[0];
        targetY = pathY[0];
        column = 0;
        row = 0;
        canvas = basecanvas;
        idleImage = idleImg;
        walkImage = walkImg;
        path = new Vector(moveStep);
        now = System.currentTimeMillis();
        startTime = now;
        active = false;

        // Builds a zero-length path at the first grid point, so the walk image shows for the first
        // moveStep + 1 updates before the idle image.
        updateTarget();
    }

    private void buildPath()
    {
        double delX = targetX - startX;
        double delY = targetY - startY;

        // Example: moveStep 5 from x 50 to 69 gives stepX 3.8 and points 50, 53, 57, 61, 65, then
        // exactly 69.
        double stepX = delX / moveStep;
        double stepY = delY / moveStep;
        pathIndex = 0;
        moving = true;
        path.removeAllElements();
        for (int k = 0; k < moveStep; k++)
        {
            Point p   = new Point((int)(startX + k * stepX),(int)(startY + k * stepY));
            path.addElement(p);
        }
        path.addElement(new Point(targetX, targetY));
    }

    private void updateTarget()
    {
        if (!moving)
        {
            startX = targetX;
            startY = targetY;
        }
        // A row or column outside the arrays throws here and is caught, leaving the rest of the
        // old target; the path is still rebuilt.
        try
        {
            targetX = pathX[column];
            targetY = pathY[row];
        }
        catch (Exception e)
        {
        }

        buildPath();
    }

    private void tick()
    {
        // Runs one entry of actions every stepDelay ms, cycling back to 0. actions must be
        // non-empty by then.
        if (now - startTime > stepDelay)
        {
            applyAction(actions[actionIndex++]);
            if (actionIndex == actions.length)
            {
                actionIndex = 0;
            }
            updateTarget();
            startTime = now;
        }
    }

    public final void update(long time)
    {
        now = time;
        tick();
        if (moving)
        {
            // Increments first, so point 0 is never drawn; points 1 to moveStep are, then one more
            // update draws the walk image at the target and ends the walk.
            pathIndex++;
            if (pathIndex <= moveStep)
            {
                Point p = (Point) path.elementAt(pathIndex);
                canvas.drawImageOnForeground(walkImage, p.pointX - robotOffsetX, p.pointY - robotOffsetY);
            }
            else
            {
                moving = false;
                canvas.drawImageOnForeground(walkImage, targetX - robotOffsetX, targetY - robotOffsetY);
            }
        }
        else
        {
            canvas.drawImageOnForeground(idleImage, targetX - robotOffsetX, targetY - robotOffsetY);
        }



    }

    public final void activate()
    {
        this.active = true;
    }

    private void applyAction(int action)
    {
        // Mid-walk, the path restarts from the point now shown toward the old target; tick's
        // following updateTarget keeps that start, since moving is set, and aims it at the new
        // cell.
        if (moving)
        {
            Point p = (Point) path.elementAt(pathIndex);
            startX = p.pointX;
            startY = p.pointY;
            updateTarget();
        }
        // row and column choose the target, and gridRow and gridColumn change by the same steps;
        // other actions change nothing, but the path is still rebuilt.
        switch (canvas.getGameAction(action))
        {
            case Canvas.UP:
                row--;
                gridRow--;
                break;
            case Canvas.RIGHT:
                column++;
                gridColumn++;
                break;
            case Canvas.LEFT:
                column--;
                gridColumn--;
                break;
            case Canvas.DOWN:
                row++;
                gridRow++;
                break;
        }
    }
}
