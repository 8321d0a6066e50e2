package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a strip of glyphs, each glyphWidth by glyphHeight, on the canvas foreground.
 * The strip holds A to Z, then 0 to 9; lower case is drawn in upper case and any other character
 * leaves a blank glyph.
 */
public final class BitmapFont
{
    public static final String GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public BufferedCanvas canvas;
    public ImageStrip glyphs;
    public int glyphWidth;

    public BitmapFont(BufferedCanvas canvas, String strip, int glyphWidth, int glyphHeight)
    {
        this.canvas = canvas;
        this.glyphWidth = glyphWidth;
        glyphs = new ImageStrip(strip, GLYPHS.length(), glyphWidth, glyphHeight, Sprite.TRANS_NONE);
    }

    public final void drawString(String text, int x, int y)
    {
        for (int i = 0; i < text.length(); i++)
        {
            int glyph = GLYPHS.indexOf(Character.toUpperCase(text.charAt(i)));
            if (glyph >= 0)
            {
                canvas.drawImageOnForeground(glyphs.getFrame(glyph), x + i * glyphWidth, y);
            }
        }
    }

    public final void release()
    {
        glyphs.releaseFrames();
    }
}
