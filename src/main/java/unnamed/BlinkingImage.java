package unnamed;

import javax.microedition.lcdui.Image;

//BlinkingImage provides a single image that can 
//have alternate images that will be drawn in turns.
public final class BlinkingImage
{

    /**
     * frames[0] is the normal image and frames[1] the alternate.
     */
    public Image[] frames;
    public boolean flashing, alternate;
    public int flashCount;
    public BufferedCanvas canvas;

    /**
     * Leaves canvas null and both frames empty. drawAt needs both to be set first.
     */
    public BlinkingImage()
    {
        flashing = false;
        alternate = false;
        flashCount = 0;
        frames = new Image[2];
    }

    public BlinkingImage(BufferedCanvas aCanvas, Image[] images)
    {
        flashing = false;
        alternate = false;
        flashCount = 0;
        frames = new Image[2];
        // images must hold at least two entries. Only the first two are kept.
        frames[0] = images[0];
        frames[1] = images[1];
        this.canvas = aCanvas;
    }

    public final void enableAlternate() //If not set drawAt will only draw one image
    {
        alternate = true;
    }

    public final void countFlash() //counts when image should switch (depends on your update/render cycle). Otherwise will not switch
    {        
        flashCount++;
        System.out.println(flashCount);
    }

    /**
     * With alternate set, an even flashCount draws frames[1] and an odd one frames[0], whether
     * flashing or not. Without alternate, flashing draws frames[1] and otherwise frames[0].
     */
    public final void drawAt(int x, int y) //draws the image at (x,y), switching with countFlash() if alternate is set
    {
        if (this.flashing)
        {

            if (this.alternate)
            {

                if (flashCount % 2 == 0)
                    canvas.drawImageOnForeground(this.frames[1], x, y);
                else
                    canvas.drawImageOnForeground(this.frames[0], x, y);
            }
            else{
                canvas.drawImageOnForeground(frames[1], x,y);
                }
            }
        else
          if (this.alternate)
               {

            if (flashCount % 2 == 0)
            canvas.drawImageOnForeground(this.frames[1], x, y);
            else
            canvas.drawImageOnForeground(this.frames[0], x, y);
            }
            else{
            	canvas.drawImageOnForeground(frames[0], x,y);
                }
    }
    

    /**
     * After this, drawAt passes null images to the canvas.
     */
    public final void releaseFrames()
    {
        frames[0]=null;
        frames[1]=null;
    }
    public final void startFlashing() //begins flashing of the image
    {
        this.flashing = true;
    }

    public final void stopFlashing() //stops flashing of the image
    {
        this.flashing = false;
    }
}
