package code;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen2;
import unnamed.MenuScreen;

/** Starts the real MIDlet once in MicroEmulator's headless host and drives it like the window. */
public final class Emulator {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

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
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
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

    /** Moves the menu's selection to the button at index with UP and DOWN. */
    public static MenuScreen select(int index) {
        MenuScreen menu = menu();
        while (menu.menu.selectedIndex != index) {
            int before = menu.menu.selectedIndex;
            press(before < index ? DOWN : UP);
            await("the selection moves", () -> menu.menu.selectedIndex != before);
        }
        return menu;
    }

    /** The current screen once it is a game that has loaded and runs its loop. */
    public static GameScreen2 game() {
        await("the game runs", () -> screen() instanceof GameScreen2 && ((GameScreen2) screen()).loopCount > 1);
        return (GameScreen2) screen();
    }

    public static GameScreen2 startGame() {
        select(0);
        press(FIRE);
        return game();
    }

    public static void frames(GameScreen2 game, int count) {
        int start = game.loopCount;
        await(count + " frames pass", () -> game.loopCount >= start + count);
    }

    /** A key in the game, once the game loop has handled it. */
    public static void key(GameScreen2 game, int keyCode) {
        press(keyCode);
        frames(game, 2);
        await("the game handles the key", () -> !game.keyPending);
    }

    /** Runs setup while the game is paused with 0, so that the game loop leaves its objects alone. */
    public static void whilePaused(GameScreen2 game, Runnable setup) {
        key(game, KEY_0);
        await("the game pauses", () -> game.paused);
        setup.run();
        key(game, KEY_0);
        await("the game resumes", () -> !game.paused);
    }

    /**
     * Holds lifts 0 and 1, with lift 0 brought to floor 1 (slot 11, beside cell 11) and lift 1 to
     * floor 0, the way the game moves a lift: a new targetSlot, then advanceTarget.
     */
    public static void holdLifts(GameScreen2 game) {
        whilePaused(game, () -> {
            for (int i = 0; i < 2; i++) {
                game.level.getLift(i).moveDelay = Integer.MAX_VALUE;
            }
            game.level.getLift(0).targetSlot = 11;
            game.level.getLift(0).advanceTarget();
            game.level.getLift(1).targetSlot = 1;
            game.level.getLift(1).advanceTarget();
        });
        await("the lifts stand", () -> !game.level.getLift(0).moving && !game.level.getLift(1).moving);
    }

    /** Walks the player with a key and waits until it stands on the cell. */
    public static void walk(GameScreen2 game, int keyCode, int cell) {
        key(game, keyCode);
        await("the player reaches cell " + cell, () -> game.player.cell == cell && !game.player.moving);
    }
}
