/*
 * Manages a vertical column of BlinkingImage shooters, each paired with a slot position when it is
 * added. drawShooters draws every shooter at its slot, and for each flashing one it also draws a
 * cycling flash image to its left. selectNext and selectPrevious move selectedIndex within the
 * list and leave only the selected shooter flashing, while activateAt and activateSelected count a
 * flash on shooters marked alternate. Shooters must be added before highlightFirst, drawing or
 * selection are used.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShooterRow {
    // 'shooters' = images, 'slots' = positions
    public Vector shooters;
    /**
     * slots grows together with shooters, so index i in both refers to the same shooter.
     */
    public Vector slots;

    public Image backgroundImage;
    public Image flashImage0;
    public Image flashImage1;
    public Image flashImage2;

    // 'selectedIndex' = 0 by default, or set from elsewhere
    public int selectedIndex = 0;
    // count how many slots we've used so far
    public int slotCount = 0;

    public BufferedCanvas canvas;
    /**
     * One counter shared by all shooters: it rises once per flashing shooter per drawShooters
     * call, so two flashing shooters cycle the flash twice as fast.
     */
    public int shotCount;
    /**
     * Each value mod 4 picks a flash image in the sequence 0, 1, 2, 1, which plays back and forth.
     */
    public int flashStep;

    // -------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------
    public ShooterRow(BufferedCanvas canvas, Image backgroundImage, Image flashImage0, Image flashImage1, Image flashImage2) {
        this.backgroundImage = backgroundImage;
        this.flashImage0 = flashImage0;
        this.flashImage1 = flashImage1;
        this.flashImage2 = flashImage2;
        this.canvas = canvas;

        shooters = new Vector(10);
        slots = new Vector(10);

        // basic initialization
        selectedIndex = 0;
        slotCount = 0;

        // draw background once
        this.canvas.drawImageOnBackground(this.backgroundImage, 0, 0);
    }

    public void highlightFirst() {
        // Needs at least one shooter; an empty Vector's enumeration throws NoSuchElementException
        // here.
        BlinkingImage bi = (BlinkingImage)shooters.elements().nextElement();
        bi.startFlashing();
    }

    public void addShooter(BlinkingImage bi) {
        shooters.addElement(bi);

        // Each new shooter sits 38 pixels below the last: the third one (slotCount 2) goes at (65,
        // 151).
        Point slotPos = new Point(65, 75 + slotCount * 38);
        slots.addElement(slotPos);

        slotCount++;
    }

    public void drawShooters() {
        int count = 0;
        Enumeration en = shooters.elements();
        while (en.hasMoreElements()) {
            BlinkingImage bi = (BlinkingImage) en.nextElement();
            // Slots are read by the same running count as the shooter enumeration, keeping each
            // shooter on its own position.
            Point p = (Point) slots.elementAt(count++);
            int x = p.pointX;
            int y = p.pointY;

            bi.drawAt(x, y);

            if (bi.flashing) {
                // flashStep advances on every 15th increment, so a single flashing shooter changes
                // flash image every 15 draws.
                shotCount++;
                if (shotCount % 15 == 0) {
                    flashStep++;
                }

                // The flash is drawn 20 pixels left of and 8 pixels below the shooter's slot.
                switch (flashStep % 4) {
                    case 0:
                        canvas.drawImageOnForeground(flashImage0, x - 20, y + 8);
                        break;
                    case 1:
                        canvas.drawImageOnForeground(flashImage1, x - 20, y + 8);
                        break;
                    case 2:
                        canvas.drawImageOnForeground(flashImage2, x - 20, y + 8);
                        break;
                    case 3:
                        canvas.drawImageOnForeground(flashImage1, x - 20, y + 8);
                        break;
                }
            }
        }
    }

    // -------------------------------------------------
    // INCREMENT selectedIndex TO BLINK THE NEXT SHOOTER
    // -------------------------------------------------
    public void selectNext() {
        int idx = 0;
        // selectedIndex is capped at the last shooter, so at the end of the list the same shooter
        // keeps flashing.
        int max = shooters.size() - 1;

        if (selectedIndex < max) {
            selectedIndex++;
        }

        // With no shooters, max is -1, both values stay 0, and this returns before the loop.
        if (selectedIndex == slotCount) {
            return;
        }

        Enumeration en = shooters.elements();
        while (en.hasMoreElements()) {
            BlinkingImage bi = (BlinkingImage)en.nextElement();
            if (idx++ == selectedIndex) {
                bi.startFlashing();
            } else {
                bi.stopFlashing();
            }
        }
    }

    // -------------------------------------------------
    // DECREMENT selectedIndex
    // -------------------------------------------------
    public void selectPrevious() {
        // idx counts down in step with i, so the test matches exactly when i equals selectedIndex.
        int idx = shooters.size() - 1;

        if (selectedIndex > 0) {
            selectedIndex--;
        }

        for (int i = shooters.size() - 1; i >= 0; i--) {
            BlinkingImage bi = (BlinkingImage)shooters.elementAt(i);
            if (idx-- == selectedIndex) {
                bi.startFlashing();
            } else {
                bi.stopFlashing();
            }
        }
    }

    // -------------------------------------------------
    // ACTIVATE SHOOTER AT GIVEN INDEX
    // -------------------------------------------------
    public void activateAt(int index) {
        BlinkingImage shooter = (BlinkingImage)shooters.elementAt(index);
        // Only shooters marked alternate count a flash; an out-of-range index makes elementAt
        // throw ArrayIndexOutOfBoundsException.
        if (shooter.alternate) {
            shooter.countFlash();
        }
    }

    // -------------------------------------------------
    // ACTIVATE SHOOTER AT selectedIndex
    // -------------------------------------------------
    public void activateSelected() {
        BlinkingImage shooter = (BlinkingImage)shooters.elementAt(selectedIndex);
        if (shooter.alternate) {
            shooter.countFlash();
        }
    }

    // -------------------------------------------------
    // RELEASE / CLEAN UP
    // -------------------------------------------------
    public void release() {

        // Frees each shooter's frames and drops the flash and background images, but leaves both
        // lists as they are.
        for (int i = shooters.size() - 1; i >= 0; i--) {
            BlinkingImage bi = (BlinkingImage) shooters.elementAt(i);
            bi.releaseFrames();
        }
        backgroundImage = null;
        flashImage0 = null;
        flashImage1 = null;
        flashImage2 = null;

        System.gc();
    }
}
