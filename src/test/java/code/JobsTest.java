/*
 * Drives every job of the MIDlet through one emulator run: splash and menu, settings,
 * instructions, play, name entry, high scores and exit. The tests are sorted by step number, and
 * none of them resets the program. Each step reads the screen, game, score or stored entry the
 * previous one left, so a failing step can break the ones after it. savedEntry carries the line
 * written in step11 into step12, and step14 relies on the game over that step13 reaches. Every
 * wait goes through Emulator.await, which fails after 15 seconds.
 */
package code;

import static code.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.BlinkingImage;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.Hazard;
import unnamed.HelpScreen;
import unnamed.InstructionsScreen;
import unnamed.Level;
import unnamed.MenuScreen;
import unnamed.NameEntryScreen;
import unnamed.ScoreDatabase;
import unnamed.TeleportPanel;

/**
 * The jobs of the program, one test each, through the running MIDlet in the order a player meets
 * them: each step starts where the one before it left the program, and exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @BeforeClass
    public static void startEmulator() {
        // start launches the MIDlet only the first time it is called. Test classes in the same JVM
        // share that one emulator.
        start();
    }

    /** Leaves a game through pause and another key. */
    private static void leave(GameScreen2 game) {
        // KEY_0 pauses, and RIGHT, a key other than 0 while paused, leaves the game. The wait on
        // the thread keeps the old game loop from running into the next step.
        key(game, KEY_0);
        press(RIGHT);
        await("the game ends", () -> !game.gameThread.isAlive());
    }

    @Test
    public void step01StartShowsSplashThenMenu() {
        // splashMillis is measured in Emulator.start, from the moment the splash image is loaded
        // until loading ends. It stays -1 when no splash was shown, which fails this check.
        assertTrue("splash held " + splashMillis + " ms", splashMillis >= 1000);
        MenuScreen menu = menu();
        // The 240 by 320 size comes from the --resizableDevice arguments passed in Emulator.start.
        assertEquals(240, menu.getWidth());
        assertEquals(320, menu.getHeight());
        assertEquals(5, menu.menu.shooters.size());
        assertEquals(0, menu.menu.selectedIndex);
        // Only the selected button, index 0 at start, flashes.
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 0, ((BlinkingImage) menu.menu.shooters.elementAt(i)).flashing);
        }
        // keys pressed while a menu loads its buttons are ignored until the buttons are there
        MenuScreen loading = new MenuScreen(midlet, false, true, Image.createImage(240, 320), Image.createImage(240, 320));
        loading.startThread();
        long deadline = System.currentTimeMillis() + 15000;
        while (loading.menu == null && System.currentTimeMillis() < deadline) {
            loading.keyPressed(DOWN);
        }
        // stopped ends the extra menu's thread, so it does not keep running beside the real menu.
        loading.stopped = true;
        await("the loading menu stops", () -> !loading.thread.isAlive());
    }

    @Test
    public void step02MenuSelectionMovesAndStopsAtBothEnds() {
        // Waiting only for index 1 checks both keys. If UP at button 0 had wrapped to the last
        // button, the DOWN after it would give 0, not 1.
        MenuScreen menu = select(0);
        press(UP);
        press(DOWN);
        await("UP at the first button stays, DOWN moves on", () -> menu.menu.selectedIndex == 1);
        // Four DOWNs from button 1 try to pass the last button, 4. The UP must then give 3, which
        // a wrap to 0 could not give.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(UP);
        await("DOWN at the last button stays, UP moves back", () -> menu.menu.selectedIndex == 3);
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 3, ((BlinkingImage) menu.menu.shooters.elementAt(i)).flashing);
        }
    }

    @Test
    public void step03SoundButtonSwitchesTheGamesSoundAndVibration() {
        // Flipping twice leaves the sound setting as it started, for the steps after this one.
        for (int flip = 0; flip < 2; flip++) {
            MenuScreen menu = select(3);
            boolean before = menu.soundEnabled;
            BlinkingImage button = (BlinkingImage) menu.menu.shooters.elementAt(3);
            press(FIRE);
            await("the setting flips", () -> menu.soundEnabled != before);
            // an even count draws frames[1], the sound-on image
            assertEquals(menu.soundEnabled, button.flashCount % 2 == 0);
            // Toggling sound keeps this menu on screen with its thread still running.
            assertSame(menu, screen());
            assertTrue(menu.thread.isAlive());

            GameScreen2 game = startGame();
            // The game takes its vibration setting from the menu's sound setting.
            assertEquals(menu.soundEnabled, game.vibrateEnabled);
            int ticks = game.hazard.tick;
            // A last hazard time of 0 makes the hazards due at once. The vibration time must then
            // change only when vibration is on.
            game.lastHazardTime = 0;
            await("the hazards advance", () -> game.hazard.tick > ticks);
            frames(game, 1);
            assertEquals(menu.soundEnabled, game.lastVibrateTime != 0);
            // Leaving the game returns to the menu, where the second flip and later steps begin.
            leave(game);
        }
    }

    @Test
    public void step04InstructionsShowPageOneUntilFire() {
        // Button 2 opens the instructions. They replace the menu and stop its thread, and FIRE
        // leads back to a menu.
        MenuScreen menu = select(2);
        press(FIRE);
        await("the instructions show", () -> screen() instanceof InstructionsScreen);
        await("the menu stops", () -> !menu.thread.isAlive());
        InstructionsScreen instructions = (InstructionsScreen) screen();
        assertNotNull(instructions.pageImages[0]);
        press(FIRE);
        menu();
        await("the instructions stop", () -> !instructions.thread.isAlive());
    }

    @Test
    public void step05StartLoadsAndRunsTheFirstLevel() {
        GameScreen2 game = startGame();
        Level level = game.level;
        assertSame(level, game.player.level);
        for (int i = 0; i < 4; i++) {
            assertNotNull(level.getLift(i).liftImage);
        }
        assertNotNull(level.eyeController.eyeImage);
        assertNotNull(game.hazard.wasteImage);
        assertNotNull(game.scoring.blobImage);
        assertNotNull(game.lifeImage);
        assertNotNull(game.font.glyphs.getFrame(0));
        // assertSame checks that cellTypes is the very array in levelGrids[0], not an equal copy.
        assertSame(level.levelGrids[0], level.cellTypes);
        assertEquals(0, level.enemies.size());
        assertEquals(3, game.lives);
        assertEquals(0, game.hitCount);
        assertEquals(10, game.player.cell);
        // Without holdLifts the lifts move by themselves. The test needs only lift 0's target slot
        // to change.
        int lift = level.getLift(0).targetSlot;
        await("the lifts move by themselves", () -> level.getLift(0).targetSlot != lift);
    }

    @Test
    public void step06PlayerWalksRidesIsBlockedByWallsAndFalls() {
        // Continues the game step05 left running. holdLifts parks lift 0 beside cell 11, so the
        // route below is the same on every run.
        GameScreen2 game = game();
        GameScreen player = game.player;
        holdLifts(game);
        // KEY_6, KEY_8 and KEY_4 move like RIGHT, DOWN and LEFT, so both the keypad and the arrows
        // are exercised.
        walk(game, KEY_6, 11);
        walk(game, RIGHT, 12);
        // Cell 12 is empty. After 10 frames the player must still be on it, held up by lift 0.
        frames(game, 10);
        assertEquals("the lift holds the player over the empty cell", 12, player.cell);
        assertTrue(game.level.getLift(0).paused);
        walk(game, KEY_8, 22);
        // Riding from cell 12 down to 22 takes lift 0 from slot 11 to slot 21.
        assertEquals(21, game.level.getLift(0).targetSlot);
        key(game, KEY_4);
        assertEquals("the wall on cell 21 stops the step", 22, player.cell);
        // From cell 32, RIGHT steps onto the empty cell 33. The player falls to cell 63, whose
        // type catches it, and the lost life restarts the player on cell 10.
        walk(game, DOWN, 32);
        key(game, RIGHT);
        await("the player falls from the empty cell 33", () -> player.falling);
        await("and is caught on cell 63", () -> player.cell == 63 && player.caught);
        await("which costs a life", () -> game.lives == 2 && player.cell == 10);
    }

    @Test
    public void step07HazardHitsChainIntoScoresAndFills() {
        GameScreen2 game = game();
        Hazard hazard = game.hazard;
        // Two rounds in turn. The placed hit must reach chamber 0, FIRE must score it at 1000
        // times the current multiplier, and chamber 1 must then count one more hit.
        for (int hit = 1; hit <= 2; hit++) {
            whilePaused(game, () -> {
                // Resetting the hazard time each round keeps the regular hazard advance from
                // adding hits beside the one placed here.
                game.lastHazardTime = Long.MAX_VALUE / 2;
                hazard.moving[0] = true; // the left one, at the end of its run
                hazard.xPos[0] = 7;
                hazard.waitCounter[0] = 47;
            });
            await("the left hazard's hit reaches chamber 0", () -> game.scoring.hitCounts[0] == 1);
            int score = game.hud.score;
            key(game, FIRE);
            assertEquals(1000 * game.effectStep, game.hud.score - score);
            assertEquals("the score shows its multiplier", game.effectStep, game.effects.combo);
            assertEquals(hit, game.scoring.hitCounts[1]);
            await("the hit leaves chamber 0", () -> game.scoring.hitCounts[0] == 0);
        }
        // The route 11, 12, down on the lift to 52, then left to 50 reaches the left fill cell.
        // FIRE there fills the left side once, for 2500 times the multiplier.
        holdLifts(game);
        walk(game, RIGHT, 11);
        walk(game, RIGHT, 12);
        for (int cell = 22; cell <= 52; cell += 10) {
            walk(game, DOWN, cell);
        }
        walk(game, LEFT, 51);
        walk(game, LEFT, 50);
        int score = game.hud.score;
        key(game, FIRE);
        assertEquals(1, game.level.leftFilled);
        assertEquals(2500 * game.effectStep, game.hud.score - score);
    }

    @Test
    public void step08ThreeFillsShootTheEyeAndThreeShotsBeatTheLevel() {
        GameScreen2 game = game();
        Level level = game.level;
        // The player still stands on cell 50 from step07. Once chamber 1 is down to one hit, FIRE
        // fills the left side a second time.
        await("chamber 1 gives up its hit", () -> game.scoring.hitCounts[1] == 1);
        key(game, FIRE);
        assertEquals(2, level.leftFilled);
        // A new hit makes the third fill, which launches the projectile (animState 1). When it
        // lands, the eye is left at 40 energy, the left fills are emptied and the wave is 2.
        whilePaused(game, () -> game.scoring.addHit(1, 0));
        key(game, FIRE);
        await("the projectile flies", () -> level.animState == 1);
        await("and hits the eye", () -> level.animState == 0 && level.leftFilled == 0);
        assertEquals(40, level.eyeController.blink.energy);
        assertEquals(2, level.wave);
        assertFalse(game.hurt);

        // Three fills on each side fire two shots, which kill the eye. hurt and beatShown then
        // mark the banner for the beaten level.
        whilePaused(game, () -> {
            level.leftFilled = 3;
            level.rightFilled = 3;
        });
        await("two more shots kill the eye and the banner shows", () -> game.hurt && game.beatShown);
        long banner = System.currentTimeMillis();
        // One beaten level moves hitCount and levelIndex to 1 and loads level 1's grid, lift
        // floors and two robots. The player is back on cell 10.
        assertEquals(1, game.hitCount);
        assertEquals(1, level.levelIndex);
        assertSame(level.levelGrids[1], level.cellTypes);
        assertArrayEquals(level.laneFloorYs[1][0], level.getLift(0).floorYs);
        assertEquals(2, level.enemies.size());
        assertEquals(10, game.player.cell);
        await("the next level plays", () -> !game.hurt);
        // The banner must stay up more than 1.5 seconds. Play then resumes with a living eye at
        // energy 60.
        assertTrue(System.currentTimeMillis() - banner > 1500);
        assertFalse(level.eyeController.isDead());
        assertEquals(60, level.eyeController.blink.energy);
        whilePaused(game, () -> game.scoring.addHit(0, 0));
        int score = game.hud.score;
        key(game, FIRE);
        // For example, at multiplier 1 the expected gain on level index 1 is 1000 × 1 × 2 = 2000.
        assertEquals("cell 10 scores times the level number", 1000 * game.effectStep * 2, game.hud.score - score);
    }

    @Test
    public void step09FireOnCell30TeleportsToThePanelsCorner() {
        // holdLifts fixes the route again: 11, 12, down to 32, then left to the teleport cell 30.
        GameScreen2 game = game();
        GameScreen player = game.player;
        TeleportPanel panel = game.level.teleportPanel;
        holdLifts(game);
        walk(game, RIGHT, 11);
        walk(game, RIGHT, 12);
        walk(game, DOWN, 22);
        walk(game, DOWN, 32);
        walk(game, LEFT, 31);
        walk(game, LEFT, 30);
        // The time is taken before FIRE, so the last check covers the whole teleport and the
        // panel's pause of at least 1250 ms.
        long pressed = System.currentTimeMillis();
        key(game, FIRE);
        assertTrue(panel.paused);
        // The corner is read just after FIRE, while the panel is paused, so it matches where the
        // player will rise.
        int corner = panel.getTargetCell();
        await("the player sinks", () -> player.animState == 1);
        await("and rises at the panel", () -> player.animState == 0);
        assertEquals(corner, player.cell);
        assertEquals(panel.getXPosition() + 2 + player.robotOffsetX, player.targetX);
        assertEquals(panel.getYPosition() + 3 + player.robotOffsetY, player.targetY);
        await("the panel moves on", () -> !panel.paused);
        assertTrue(System.currentTimeMillis() - pressed >= 1250);
    }

    @Test
    public void step10ZeroPausesAndResumesAndAnotherKeyLeaves() {
        GameScreen2 game = game();
        // Only lifts 2 and 3 are watched during the pause, because holdLifts has already held
        // lifts 0 and 1 in place.
        key(game, KEY_0);
        assertTrue(game.paused);
        int[] slots = new int[4];
        for (int i = 2; i < 4; i++) {
            slots[i] = game.level.getLift(i).targetSlot;
        }
        frames(game, 30);
        for (int i = 2; i < 4; i++) {
            assertEquals("lift " + i + " stays while paused", slots[i], game.level.getLift(i).targetSlot);
        }
        key(game, KEY_0);
        assertFalse(game.paused);
        // After resuming, lift 2 must change its slot again.
        await("the lifts move again", () -> game.level.getLift(2).targetSlot != slots[2]);

        // The score passed into name entry is hud.combo. It is positive from the points scored in
        // the earlier steps.
        int score = game.hud.combo;
        assertTrue(score > 0);
        key(game, KEY_0);
        // Pause then RIGHT leads into name entry, not straight to the menu. The ended game also
        // drops its game over image.
        press(RIGHT);
        await("name entry opens", () -> screen() instanceof NameEntryScreen);
        assertEquals(score, ((NameEntryScreen) screen()).score);
        await("the game ends", () -> !game.gameThread.isAlive());
        assertNull(game.gameOverImage);
    }

    @Test
    public void step11NameEntrySavesThreeLettersAndTheScoreOnce() {
        // Starts on the name entry step10 opened, with the default letters AAA.
        NameEntryScreen entry = (NameEntryScreen) screen();
        // UP turns the first letter into B, and RIGHT then two UPs make the second C. On the third
        // letter DOWN keeps A, since the letters stop at A.
        press(UP);
        press(RIGHT);
        press(UP);
        press(UP);
        press(RIGHT);
        press(DOWN);
        await("the letters read BCA", () -> "BCA".equals(entry.playerName));
        assertEquals(2, entry.cursor);
        // A second FIRE is pressed to check that the entry is written only once.
        press(FIRE);
        press(FIRE);
        menu();
        await("name entry stops", () -> !entry.thread.isAlive());
        // Reads the game's own store from a new ScoreDatabase, so the check sees what was stored.
        // savedEntry keeps the line, name then space then score, for step12.
        ScoreDatabase scores = new ScoreDatabase("robotaki_score_db");
        scores.open();
        scores.loadScores();
        scores.close();
        savedEntry = "BCA " + entry.score;
        assertEquals(1, count(scores, savedEntry));
    }

    private static String savedEntry;

    private static int count(ScoreDatabase scores, String entry) {
        int n = 0;
        for (int i = 0; i < scores.scores.size(); i++) {
            n += entry.equals(scores.scores.elementAt(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void step12HighScoresListTheSavedEntriesUntilAnyKey() {
        // Button 1 opens the high-score list, shown as a HelpScreen.
        select(1);
        press(FIRE);
        await("the high scores show", () -> screen() instanceof HelpScreen);
        HelpScreen list = (HelpScreen) screen();
        assertTrue(list.scores.contains(savedEntry));
        // Each line is three letters and a space before the score, so substring(4) is the score.
        // The list must run from highest to lowest.
        for (int i = 1; i < list.scores.size(); i++) {
            String higher = (String) list.scores.elementAt(i - 1), lower = (String) list.scores.elementAt(i);
            assertTrue(Integer.parseInt(higher.substring(4)) >= Integer.parseInt(lower.substring(4)));
        }
        // Any key, here LEFT, returns to the menu and stops the list's thread.
        press(LEFT);
        menu();
        await("the list stops", () -> !list.thread.isAlive());
    }

    @Test
    public void step13ThreeOverflowsCostThreeLivesAndEndTheGame() {
        GameScreen2 game = startGame();
        whilePaused(game, () -> {
            game.lastHazardTime = Long.MAX_VALUE / 2;
            // The 1500 points added here are what step14 expects name entry to receive after the
            // game is over.
            game.hud.addScore(1500);
        });
        // Each round puts four hits into chamber 2, which overflows it, as RulesTest shows for a
        // fourth hit, and catches the player. Three rounds take the lives from 3 to 0.
        for (int lives = 2; lives >= 0; lives--) {
            whilePaused(game, () -> {
                for (int i = 0; i < 4; i++) {
                    game.scoring.addHit(2, 0);
                }
            });
            await("the overflow catches the player", () -> game.player.caught);
            // Waiting 25 frames, fewer than the 40 the life is kept, separates the catch from the
            // loss of the life.
            frames(game, 25);
            assertEquals("the caught player keeps its life for 40 frames", lives + 1, game.lives);
            final int left = lives;
            await("then a life is lost", () -> game.lives == left);
            // Losing a life empties chamber 2. After the first two losses the player restarts free
            // on cell 10, and the third ends the game.
            assertEquals(0, game.scoring.hitCounts[2]);
            if (lives > 0) {
                assertEquals(10, game.player.cell);
                assertFalse(game.player.caught);
            }
        }
        await("the game is over", () -> game.dead);
    }

    @Test
    public void step14ZeroOnGameOverOpensNameEntryWithTheScore() {
        // Uses the game over that step13 left on screen. KEY_0 there opens name entry with the
        // 1500 points.
        GameScreen2 game = game();
        assertTrue(game.dead);
        press(KEY_0);
        await("name entry opens", () -> screen() instanceof NameEntryScreen);
        NameEntryScreen entry = (NameEntryScreen) screen();
        assertEquals(1500, entry.score);
        // FIRE leaves name entry for the menu, and the game thread must then end.
        press(FIRE);
        menu();
        await("the game ends", () -> !game.gameThread.isAlive());
    }

    @Test
    public void step15ExitEndsTheMIDlet() {
        // Button 4 exits. The emulator then stops reporting this MIDlet as current, so this step
        // has to run last.
        select(4);
        press(FIRE);
        await("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
