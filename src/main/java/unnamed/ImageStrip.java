/*
 * Cuts a strip image into numFrames equal frames laid side by side, applying the given Sprite
 * transform to each.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageStrip
{
    public Image[] frames;
    public int numFrames;

    public ImageStrip(String path, int num_frames, int frame_width, int frame_height, int mirror_mode)
    {
        this.numFrames = num_frames;
        frames = new Image[numFrames];
        try
        {
            Image tmp = Image.createImage(path);
            for (int i = 0; i < numFrames; i++)
            {
                // Frame i starts at x = i * frame_width, e.g. frame 2 of a 15 px strip at x = 30;
                // a failed load leaves every frame null.
                frames[i] = Image.createImage(tmp, i * frame_width, 0, frame_width, frame_height, mirror_mode);
            }
        }
        catch (IOException e)
        {
        }
    }
    
    public final void releaseFrames()
    {
        for (int i = 0; i < numFrames; i++)
        {
            frames[i] = null;
        }
    }
    public final Image getFrame(int index)
    {
        // No range check, so index must be 0 to numFrames - 1.
        return this.frames[index];
    }
}
