/*
 * Moves two waste hazards, one on each side. advance starts the left and right sides in turn, and
 * update moves each started hazard by one pixel and draws it. At the end of its run, a hazard
 * waits, then jumps back to its start and sets a finished flag that consumeFinished reports once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Hazard
{
  final static int RIGHT = 1;
  final static int LEFT = 0;

  final static int NUM_TILES = 5;
  final static int RIGHT_MIN = 150;
  final static int LEFT_MIN = 94;
  final static int RIGHT_MAX = 223;
  final static int LEFT_MAX = 7;
  public BufferedCanvas canvas;
  public int tick;
  /**
   * Even indexes belong to the left side and odd indexes to the right side.
   */
  public int[] xPos = new int[NUM_TILES];
  public int[] waitCounter = new int[NUM_TILES];
  /**
   * Both arrays have NUM_TILES / 2 = 2 entries, indexed by LEFT and RIGHT.
   */
  public boolean[] moving = new boolean[NUM_TILES / 2];
  public boolean[] finished = new boolean[NUM_TILES / 2];
  public Image wasteImage;

  public Hazard(BufferedCanvas c)
  {
    canvas = c;
    tick = 0;

    for (int i=0; i < NUM_TILES; i++)
    {
      if ((i % 2) == 0)
        xPos[i] = LEFT_MIN;
      else
        xPos[i] = RIGHT_MIN;
      waitCounter[i] = 25;
    }
    try
    {
      wasteImage = Image.createImage("/images/npc/waste.png");
    }
    catch (java.io.IOException e) { }
    moving[LEFT] = false;
    moving[RIGHT] = false;
  }

  public final void advance()
  {
    // The first call makes tick 1, which starts the left side, and the next call starts the right
    // side.
    tick++;
    if ((tick % 2) == 0)
    {
      if ( !moving[RIGHT])
        moving[RIGHT] = true;
    }
    else
    {
      if(!moving[LEFT])
        moving[LEFT] = true;
    }
  }

  public static int getBonus()
  {
    return 0;
  }

  private boolean moveHazard(int idx)
  {
    if ( ((idx % 2) == 0) && moving[LEFT])
    {
      // The left hazard moves from x 94 down to 7, and the right one from x 150 up to 223.
      if (xPos[idx] > LEFT_MAX)
        xPos[idx]--;
      else
      {
        // waitCounter is also the drawn y position, so at the end of the run the hazard slides
        // down from 25 to 48 before it resets.
        if (waitCounter[idx] < 48)
        {
          waitCounter[idx]++;
        }
        else
        {
          xPos[idx] = LEFT_MIN;
          waitCounter[idx] = 25;
          moving[LEFT] = false;
          finished[LEFT] = true;
          // Returning false skips drawing this hazard for the frame in which it resets.
          return false;
        }
      }
    }
    else if ( ((idx % 2) != 0 ) && moving[RIGHT])
    {
      if (xPos[idx] < RIGHT_MAX)
        xPos[idx]++;
      else
      {
        if (waitCounter[idx] < 48)
        {
          waitCounter[idx]++;
        }
        else
        {
          xPos[idx] = RIGHT_MIN;
          waitCounter[idx] = 25;
          moving[RIGHT] = false;
          finished[RIGHT] = true;
          return false;
        }
      }
    }
    return true;
  }


  public final void update()
  {
    drawAll();
  }

  private void drawAll()
  {
    for(int i=0; i < 2; i++)
      if (moveHazard(i))
      {
        canvas.drawImageOnForeground(wasteImage,
                                     xPos[i], waitCounter[i]);
      }

  }

  public final boolean consumeFinished(int direction)
  {
    if (finished[direction])
    {
      finished[direction] = false;
      return true;
    }
    return false;
  }

}
