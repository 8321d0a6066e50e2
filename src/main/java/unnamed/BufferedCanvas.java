package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//BufferedCanvas provides double buffering
//with a Foreground and a Background image.
//One can select which image to draw onto by using the following methods:
//	 - drawImageOnForeground
//	 - drawStringOnForeground
//	 - drawImageOnBackground
//On each paint the Foreground is shown on screen and
//the Background is then drawn onto the Foreground.
public abstract class BufferedCanvas extends Canvas    //abstract class to be extended later
{

    public Graphics backgroundGraphics;  //used to render into the background
    public Graphics foregroundGraphics;  //used to render into the foreground
    public Image backgroundImage;
    public Image foregroundImage;
    public int width, height;    
    public StringBuffer textBuffer;
    public int oldColor;
    public int foreColor;

    public BufferedCanvas(Image fore, Image back)
    {
        // Full-screen mode is requested before the size is read, because the usable area depends
        // on it.
        this.setFullScreenMode(true);
        width = getWidth();    //get current screen dimensions
        height = getHeight();

        //set up background image and graphinc context.
        backgroundImage = back;
        // getGraphics needs mutable images, so both fore and back must be created with a width and
        // height.
        backgroundGraphics = backgroundImage.getGraphics();    //set graphic context to an image
        backgroundGraphics.setColor(0x00000000);            //set color to black
        // Only width by height is cleared. A larger image keeps its contents outside that area.
        backgroundGraphics.fillRect(0, 0, width, height);    //clear image

        //set up foreground image and graphics context
        foregroundImage = fore;
        foregroundGraphics = foregroundImage.getGraphics();
        foregroundGraphics.setColor(0x00000000);            //set color to black
        foregroundGraphics.fillRect(0, 0, width, height);    //clear image

    }

//override paint for the Displayable to reflect changes
    public void paint(Graphics g)
    {        
        //Order in which we copy Foreground to onscreen and Background to Foreground 
        //matters! Don't mess with these two lines!!		
        g.drawImage(foregroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // After the foreground is shown, the background overwrites it. Anything drawn on the
        // foreground therefore lasts one frame and must be redrawn on every update.
        foregroundGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawStringOnForeground(final String text, final int x, final int y)
    {
        foregroundGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawImageOnForeground(final Image image, final int x, final int y)
    {
        foregroundGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawImageOnBackground(final Image image, final int x, final int y)
    {
        backgroundGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void clearBackground()
    {
        this.backgroundGraphics.setColor(0, 0, 0);
        // Clears a fixed 240 by 320 area, whatever the screen size.
        this.backgroundGraphics.fillRect(0, 0, 240, 320);
    }
    
     public final void setForegroundClip (final int x, final int y, final int clipwidth, final int clipheight)
    {
        foregroundGraphics.setClip(x, y, clipwidth, clipheight);
    }

    public final void resetForegroundClip()
    {
        // Call this after setForegroundClip, or every later foreground draw stays clipped.
        foregroundGraphics.setClip(0,0, this.getWidth() , this.getHeight());
    }

    public final void setBackgroundColor(final int red, final int green, final int blue)
    {
        // Only one colour is saved. A second call before restoreBackgroundColor replaces the
        // colour that would be restored.
        oldColor = backgroundGraphics.getColor();
        backgroundGraphics.setColor(red, green, blue);
    }

    public final void restoreBackgroundColor()
    {
        backgroundGraphics.setColor(oldColor);
    }

    public final void setForegroundColor(final int red, final int green, final int blue)
    {
        // Only one colour is saved, so set and restore calls must be paired, not nested.
        foreColor = foregroundGraphics.getColor();
        foregroundGraphics.setColor(red, green, blue);
    }

    public final void restoreForegroundColor()
    {
        foregroundGraphics.setColor(foreColor);
    }

    public final void fillForegroundRect(final int x, final int y, final int width, final int height)
    {
        foregroundGraphics.fillRect(x, y, width, height);
    }

    public final void drawForegroundRect(final int x, final int y, final int width, final int height)
    {
        foregroundGraphics.drawRect(x, y, width, height);
    }

    public final void fillBackgroundRect(final int x, final int y, final int width, final int height)
    {
        backgroundGraphics.fillRect(x, y, width, height);
    }

    public final void drawBackgroundRect(final int x, final int y, final int width, final int height)
    {
        backgroundGraphics.drawRect(x, y, width, height);
    }
    /**
     * Does nothing here. Subclasses free their own images.
     */
    public void release()
    {//may be overridden by derived classes to free resources
    }
}
