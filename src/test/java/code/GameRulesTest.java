/*
 * Checks the game-loop rules on one game started from the menu. The tests run in name order, rule1
 * to rule5, and each starts where the one before left the player, lives and score. Each setup runs
 * while the game is paused through whilePaused, so the loop does not touch objects while they
 * change. The tests then wait on fields such as the player's cell or the HUD score, not on fixed
 * delays. The last test ends the game through the kill screen and name entry, and returns to the
 * menu.
 */
package code;

import static code.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameScreen2;
import unnamed.Level;
import unnamed.Lift;
import unnamed.NameEntryScreen;
import unnamed.Robot;

/** The rules of the game loop, in one running game from the menu back to the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {

    /**
     * Shared by all five tests. It holds the one game that startGame opens, and it is never
     * restarted between them.
     */
    private static GameScreen2 game;

    @BeforeClass
    public static void startGame() {
        start();
        game = Emulator.startGame();
        // Sets the last hazard time far ahead so the hazards do not advance on their own during
        // these tests. JobsTest step03 shows the other case: setting it to 0 makes them advance at
        // once.
        whilePaused(game, () -> game.lastHazardTime = Long.MAX_VALUE / 2);
    }

    /** Puts the player on a cell the way the game restarts it, while the game is paused. */
    private static void place(int cell, Runnable setup) {
        // setCell and the caller's setup run inside one pause, so the loop cannot move the player
        // between them. The wait afterwards covers the frames after resuming, until the player
        // stands still on the cell.
        whilePaused(game, () -> {
            game.player.setCell(cell);
            setup.run();
        });
        await("the player stands on cell " + cell, () -> game.player.cell == cell && !game.player.moving);
    }

    @Test
    public void rule1LiftRidesUpAndDownWithThePlayerAndMovesOnWhenLeft() {
        // holdLifts parks lift 0 at slot 11, beside cell 11, with an endless moveDelay, so every
        // run walks onto the same lift position.
        holdLifts(game);
        Lift lift = game.level.getLift(0);
        walk(game, RIGHT, 11);
        walk(game, RIGHT, 12);
        walk(game, DOWN, 22);
        walk(game, KEY_2, 12);
        // Riding down takes the lift to slot 21, as JobsTest step06 checks. KEY_2 acts as UP and
        // carries player and lift back up, so the slot is 11 again.
        assertEquals(11, lift.targetSlot);
        // Gives the lift back a finite delay. Over the next 40 frames, only the player standing on
        // it can keep it at slot 11.
        lift.moveDelay = 1000;
        frames(game, 40);
        assertEquals("the lift waits under the player", 11, lift.targetSlot);
        walk(game, LEFT, 11);
        await("the lift moves on by itself", () -> lift.targetSlot != 11);
    }

    @Test
    public void rule2FireOnCell39TeleportsToTheCornerThePanelStandsAt() {
        // Sets the panel to frame 2 before the player stands on cell 39. KEY_5 acts as fire, and
        // the test expects the landing corner for that frame to be cell 58, reached once animState
        // is back to 0.
        place(39, () -> game.level.teleportPanel.frame = 2);
        key(game, KEY_5);
        await("the player rises at corner cell 58", () -> game.player.animState == 0 && game.player.cell == 58);
    }

    private static Robot robotAt(int row, int column) {
        Level level = game.level;
        // Places the robot at the pixel coordinates the player uses for that row and column.
        // gridRow and gridColumn are set to match, and it is activated and added to enemies so the
        // loop updates it.
        Robot robot = new Robot(game, new int[] {game.player.xcoords[column]}, new int[] {game.player.ycoords[row]},
            5, Integer.MAX_VALUE, level.enemyImage, level.harmlessEnemyImage);
        robot.actions = new int[] {RIGHT};
        robot.gridRow = row;
        robot.gridColumn = column;
        robot.activate();
        level.enemies.addElement(robot);
        return robot;
    }

    @Test
    public void rule3ARobotOnThePlayersCellCatchesItExceptOnAPanel() {
        // Cells are row times ten plus column, so robotAt(2, 4) shares cell 24 with the player.
        // Twenty frames pass with no catch, because cell 24 is a panel.
        place(24, () -> robotAt(2, 4));
        frames(game, 20);
        assertFalse("cell 24 is a panel", game.player.caught);
        place(10, () -> {
            // Clears the first robot, so only the new one at row 1, column 0 (cell 10) can reach
            // the player.
            game.level.enemies.removeAllElements();
            robotAt(1, 0);
        });
        await("the robot catches the player", () -> game.player.caught);
        assertEquals("ha ha ha die lol", game.message);
        await("which costs a life", () -> game.lives == 2 && game.player.cell == 10);
        // Removes the robot so later tests do not start beside it.
        whilePaused(game, () -> game.level.enemies.removeAllElements());
    }

    @Test
    public void rule4ChainedScoresGiveX2X3X4ThenStartAgainOnBothSides() {
        // Expected multipliers for four chained scores: 2, 3, then 4 twice, because the combo
        // stops at 4.
        int[] multipliers = {2, 3, 4, 4};
        for (int multiplier : multipliers) {
            whilePaused(game, () -> game.scoring.addHit(0, 0));
            // Each round reads the score just before FIRE, so only the gain is compared, at 1000
            // times the multiplier.
            int score = game.hud.score;
            key(game, FIRE);
            assertEquals(1000 * multiplier, game.hud.score - score);
            assertEquals(Math.min(multiplier, 4), game.effects.combo);
        }
        // With no score for 2.5 seconds, the multiplier in effectStep falls back to 1.
        await("the chain ends after 2.5 s", () -> game.effectStep == 1);

        // On the right side, cell 19 with a hit in chamber 2 scores like cell 10. The hit then
        // moves on to chamber 3.
        place(19, () -> game.scoring.addHit(2, 0));
        int score = game.hud.score;
        key(game, FIRE);
        assertEquals(1000 * game.effectStep, game.hud.score - score);
        assertEquals(1, game.scoring.hitCounts[3]);
        // Cell 59 fills the right side once, for 2500 times the current multiplier, like cell 50
        // on the left in JobsTest step07.
        place(59, () -> { });
        score = game.hud.score;
        key(game, FIRE);
        assertEquals(1, game.level.rightFilled);
        assertEquals(2500 * game.effectStep, game.hud.score - score);
    }

    @Test
    public void rule5BeatingTheEighthLevelShowsTheKillScreenAndZeroOpensNameEntry() {
        // Sets up the last shot. The hit count is already at maxHits, and three left fills fire a
        // shot at an eye with 20 energy. JobsTest step08 shows that one shot takes 20.
        whilePaused(game, () -> {
            game.hitCount = game.maxHits;
            game.level.eyeController.blink.energy = 20;
            game.level.leftFilled = 3;
        });
        await("the last shot kills the eye and the kill screen shows", () -> game.killed);
        frames(game, 5);
        // The kill does not push the hit count past maxHits.
        assertEquals(game.maxHits, game.hitCount);
        // hud.combo is the value name entry receives as its score, as JobsTest step10 also checks.
        int score = game.hud.combo;
        press(KEY_0);
        await("name entry opens", () -> screen() instanceof NameEntryScreen);
        assertEquals(score, ((NameEntryScreen) screen()).score);
        // FIRE closes name entry, and menu() waits until the menu's buttons have loaded.
        press(FIRE);
        menu();
    }
}
