/*
 * Shows a rising combo label such as "x3" for 1500 ms after show, moving it up one pixel on every
 * draw. Combos of 0 or 1 show nothing, and reset hides any label at once by zeroing the start
 * time.
 */
package unnamed;

public final class Effects {

    public BufferedCanvas view;
    public BitmapFont font;
    public long startTime;
    public int DURATION = 1500;
    public int combo;
    public int x;
    public int y;
    
    public Effects(BufferedCanvas view) {
        this.view = view;
        this.font = new BitmapFont(this.view, "/images/fontimgs/fontstrip.png", 10, 10);
    }

    public final void reset() {
        startTime = 0;
    }

    public final void show(int combo, int x, int y) {
        this.combo = combo;
        startTime = System.currentTimeMillis();
        this.x = x;
        this.y = y;
    }

    public final void draw(long currentTime) {
        if ((currentTime - startTime) < DURATION && combo > 1) {
            this.font.drawString("x" + this.combo, this.x, this.y--);
        }
    }
}
