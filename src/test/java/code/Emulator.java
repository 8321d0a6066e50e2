package code;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.MenuScreen;

/** Starts the real MIDlet once in MicroEmulator's headless host and drives it like the window. */
public final class Emulator {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY_0 = 48;

    public static RobotakiMidlet midlet;
    /** How long the first menu kept its splash up, with the splash image loaded. */
    public static long splashMillis = -1;

    public static synchronized RobotakiMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "code.RobotakiMidlet"});
            await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof RobotakiMidlet);
            midlet = (RobotakiMidlet) MIDletBridge.getCurrentMIDlet();
            await("the menu shows its splash", () -> screen() instanceof MenuScreen
                && ((MenuScreen) screen()).splashImage != null);
            long shown = System.currentTimeMillis();
            MenuScreen menu = (MenuScreen) screen();
            await("the splash ends", () -> !menu.loading);
            if (menu.showSplash) {
                splashMillis = System.currentTimeMillis() - shown;
            }
        }
        return midlet;
    }

    public static Displayable screen() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** A key pressed and released in the emulator's window. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
    }

    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The current screen once it is a menu whose buttons have loaded. */
    public static MenuScreen menu() {
        await("the menu is ready", () -> screen() instanceof MenuScreen && ((MenuScreen) screen()).menu != null);
        return (MenuScreen) screen();
    }
}
