/*
 * Checks the rules under the jobs directly on the game's objects, calling keyPressed, update,
 * addScore and similar methods by hand instead of through the game loop. The class sits in the
 * unnamed package beside the game's classes. The canvas() helper gives these objects a GameScreen2
 * with blank 240 by 320 images and no MIDlet. Emulator.start runs first, so a running emulator is
 * under them. The score stores used here have their own names, apart from the game's store.
 */
package unnamed;

import static code.Emulator.DOWN;
import static code.Emulator.FIRE;
import static code.Emulator.LEFT;
import static code.Emulator.RIGHT;
import static code.Emulator.UP;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import code.Emulator;

/** The rules the jobs rest on, on the game's own objects over a canvas of the running emulator. */
public class RulesTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    /**
     * A game canvas with no MIDlet and two blank images, enough for objects that draw on it.
     */
    private static GameScreen2 canvas() {
        return new GameScreen2(null, Image.createImage(240, 320), Image.createImage(240, 320));
    }

    /**
     * Each save and each list opens its own ScoreDatabase, so the tests see what was stored, not
     * what one object holds in memory.
     */
    private static void save(String store, String entry) {
        ScoreDatabase db = new ScoreDatabase(store);
        db.open();
        db.addScore(entry);
        db.close();
    }

    private static Vector list(String store) {
        ScoreDatabase db = new ScoreDatabase(store);
        db.open();
        db.loadScores();
        db.close();
        return db.scores;
    }

    @Test
    public void scoreDatabaseKeepsTheTenHighestFirstAndTiesAfterTheOlder() {
        save("rules_score_db", "AAA 100");
        save("rules_score_db", "BBB 300");
        save("rules_score_db", "CCC 200");
        save("rules_score_db", "DDD 200");
        assertEquals("[BBB 300, CCC 200, DDD 200, AAA 100]", list("rules_score_db").toString());
        // Six more entries, 101 to 106, make ten. FFF 50 is below all ten and is dropped, while
        // GGG 1000 goes first and pushes out AAA 100, the lowest.
        for (int i = 1; i <= 6; i++) {
            save("rules_score_db", "EEE " + (100 + i));
        }
        assertEquals(10, list("rules_score_db").size());
        save("rules_score_db", "FFF 50");
        assertFalse("a score below ten stored ones is dropped", list("rules_score_db").contains("FFF 50"));
        save("rules_score_db", "GGG 1000");
        Vector scores = list("rules_score_db");
        assertEquals(10, scores.size());
        assertEquals("GGG 1000", scores.firstElement());
        assertFalse("the lowest falls off", scores.contains("AAA 100"));

        // Two addScore calls on one open database must both be stored, in score order.
        ScoreDatabase db = new ScoreDatabase("rules_twice_db");
        db.open();
        db.addScore("AAA 100");
        db.addScore("BBB 200");
        db.close();
        assertEquals("two saves on one database", "[BBB 200, AAA 100]", list("rules_twice_db").toString());
    }

    @Test
    public void nameEntryKeepsLettersAndCursorInBoundsAndSavesOnce() {
        // A TextCanvas with its own store stands in for name entry. After 30 UPs letter 0 must be
        // 25: a wrap would give 30 mod 26 = 4 instead.
        TextCanvas entry = new TextCanvas(Image.createImage(240, 320), Image.createImage(240, 320));
        entry.scoreStore = new ScoreDatabase("rules_name_db");
        entry.keyPressed(DOWN);
        assertEquals("A is the first letter", 0, entry.letterIndices[0]);
        for (int i = 0; i < 30; i++) {
            entry.keyPressed(UP);
        }
        assertEquals("Z is the last letter", 25, entry.letterIndices[0]);
        // The cursor stays between 0 and 2: LEFT at 0 stays at 0, and five RIGHTs stop at 2.
        entry.keyPressed(LEFT);
        assertEquals(0, entry.cursor);
        for (int i = 0; i < 5; i++) {
            entry.keyPressed(RIGHT);
        }
        assertEquals(2, entry.cursor);
        entry.keyPressed(FIRE);
        assertEquals("a score of 0 is not saved", 0, list("rules_name_db").size());

        // A new entry with score 700 and FIRE pressed before any frame is drawn must save the
        // starting name AAA.
        entry = new TextCanvas(Image.createImage(240, 320), Image.createImage(240, 320));
        entry.scoreStore = new ScoreDatabase("rules_name_db");
        entry.score = 700;
        entry.keyPressed(FIRE);
        assertEquals("FIRE before the first frame saves the default name", "[AAA 700]", list("rules_name_db").toString());

        entry = new TextCanvas(Image.createImage(240, 320), Image.createImage(240, 320));
        entry.scoreStore = new ScoreDatabase("rules_name_db");
        entry.score = 900;
        // DOWN keeps A and UP turns it to B. After render draws a frame, two FIREs must save BAA
        // 900 once, ahead of AAA 700.
        entry.keyPressed(DOWN);
        entry.keyPressed(UP);
        entry.render();
        entry.keyPressed(FIRE);
        entry.keyPressed(FIRE);
        assertEquals("saved once", "[BAA 900, AAA 700]", list("rules_name_db").toString());
    }

    /**
     * A player on the level's canvas with level set, so its moves check that level's grid.
     */
    private static GameScreen player(Level level) {
        GameScreen player = new GameScreen(level.canvas);
        player.level = level;
        return player;
    }

    @Test
    public void wallsOfType4And7BlockASteps() {
        GameScreen player = player(new Level(canvas()));
        // Cells are row times ten plus column, so RIGHT from 60 aims at 61 and LEFT from 22 aims
        // at 21. For the blocked UP and DOWN, handleKeys returns false.
        player.cell = 60;
        player.handleKeys(RIGHT);
        assertEquals("type 7 on cell 61", 60, player.cell);
        player.cell = 22;
        player.handleKeys(LEFT);
        assertEquals("type 4 on cell 21", 22, player.cell);
        player.cell = 11;
        assertFalse(player.handleKeys(UP));
        assertEquals("type 4 on cell 1", 11, player.cell);
        player.cell = 51;
        assertFalse(player.handleKeys(DOWN));
        assertEquals("type 7 on cell 61", 51, player.cell);
        // Cell 11 is open, so the same RIGHT from cell 10 moves the player.
        player.cell = 10;
        player.handleKeys(RIGHT);
        assertEquals(11, player.cell);
    }

    /** Lets the player fall from cell until it stands or is caught. */
    private static void fall(GameScreen player, int cell) {
        player.cell = cell;
        long time = System.currentTimeMillis();
        // Advances a clock 50 ms per update, at least twice so a fall can begin. It stops once the
        // player is caught, stands still without falling, or after 200 updates.
        for (int i = 0; i < 200 && !player.caught && (i < 2 || player.moving || player.falling); i++) {
            player.update(time += 50);
        }
    }

    @Test
    public void anEmptyCellDropsThePlayerAndAFallOfMoreThanTwoOrOntoType3Catches() {
        Level level = new Level(canvas());
        // Grid 3 leaves empty cells under 31 and 21. The two-row drop from 31 lands safely on 51,
        // while the three-row drop from 21 lands on 51 but is caught.
        level.cellTypes = level.levelGrids[3];
        GameScreen player = player(level);
        fall(player, 31);
        assertEquals("two cells down to the floor of cell 51", 51, player.cell);
        assertFalse(player.caught);
        fall(player, 21);
        assertEquals(51, player.cell);
        assertTrue("three cells down is caught", player.caught);

        // On grid 0 the drop from 43 to 63 is only two rows, but type 3 on cell 63 still catches.
        level.cellTypes = level.levelGrids[0];
        player = player(level);
        fall(player, 43);
        assertEquals(63, player.cell);
        assertTrue("type 3 on cell 63 catches", player.caught);
    }

    @Test
    public void hazardsRunOneSideEachAdvanceAndReportTheirEndOnce() {
        Hazard hazard = new Hazard(canvas());
        // advance starts only the left hazard. consumeFinished clears its report, so a second true
        // would trip the reported-once check, and the right side must never report.
        hazard.advance();
        assertTrue(hazard.moving[0]);
        assertFalse(hazard.moving[1]);
        int ended = -1;
        for (int i = 1; i <= 200; i++) {
            hazard.update();
            if (hazard.consumeFinished(0)) {
                assertEquals("reported once", -1, ended);
                ended = i;
            }
            assertFalse(hazard.consumeFinished(1));
        }
        assertEquals("87 px and a 23-frame pause", 111, ended);
        assertEquals(94, hazard.xPos[0]);

        // The next advance starts the right hazard. After 97 updates it reports its end once,
        // while the left side stays quiet.
        hazard.advance();
        assertTrue(hazard.moving[1]);
        for (int i = 1; i <= 97; i++) {
            hazard.update();
        }
        assertTrue(hazard.consumeFinished(1));
        assertFalse(hazard.consumeFinished(1));
        assertFalse(hazard.consumeFinished(0));
    }

    @Test
    public void scoringHoldsThreeHitsOverflowsOnTheFourthAndATransferTakesOne() {
        Scoring scoring = new Scoring(canvas());
        // Chamber 0 holds at most 3 hits. A fourth leaves the count at 3 and marks the chamber
        // finished, the overflow that JobsTest step13 turns into a catch.
        for (int i = 0; i < 3; i++) {
            scoring.addHit(0, 0);
        }
        assertEquals(3, scoring.hitCounts[0]);
        assertFalse(scoring.isFinished(0));
        scoring.addHit(0, 0);
        assertEquals(3, scoring.hitCounts[0]);
        assertTrue("the fourth hit overflows", scoring.isFinished(0));

        // A hit in chamber 1 survives one drawAll and is taken by the next, while chamber 0 keeps
        // its 3.
        scoring.addHit(1, 0);
        assertTrue(scoring.hasHits(1));
        scoring.drawAll();
        assertEquals("the hit stays one frame", 1, scoring.hitCounts[1]);
        scoring.drawAll();
        assertEquals("then the transfer takes it", 0, scoring.hitCounts[1]);
        assertFalse(scoring.hasHits(1));
        assertEquals(3, scoring.hitCounts[0]);

        // reset clears both the counts and the finished flags.
        scoring.reset();
        assertEquals(0, scoring.hitCounts[0]);
        assertFalse(scoring.isFinished(0));
    }

    @Test
    public void scoreBoardPenaltiesCountOnlyWhileTheComboStaysPositive() {
        ScoreBoard board = new ScoreBoard(canvas());
        // Worked through: 3 gives combo 3 and score 3. Then -5 only takes combo to 0 and leaves
        // score at 3. +10 gives 13 and 13, -4 takes both down to 9, and -1 gives combo 5 and score
        // 8.
        board.addScore(3);
        board.addScore(-5);
        assertEquals(0, board.combo);
        assertEquals(3, board.score);
        board.addScore(10);
        board.addScore(-4);
        assertEquals(6, board.combo);
        assertEquals(9, board.score);
        board.addScore(-1);
        assertEquals(5, board.combo);
        assertEquals(8, board.score);
    }

    /**
     * Reads one background pixel at x = 96 + 17 × segment, y = 3, with alpha masked off. Segment
     * 2, for example, is read at x 130.
     */
    private static boolean segmentLit(Level level, int segment) {
        int[] pixel = new int[1];
        level.canvas.backgroundImage.getRGB(pixel, 0, 1, 96 + 17 * segment, 3, 1, 1);
        return (pixel[0] & 0xffffff) == 0xffc800;
    }

    @Test
    public void theEyeLosesOneOfThreeSegmentsAHitAndDiesOnTheThird() {
        Level level = new Level(canvas());
        long now = System.currentTimeMillis();
        // Each hit, followed by one update, darks one more segment from the high end. After hit 1
        // segments 0 and 1 stay lit, and after hit 3 none are lit and the eye is dead.
        for (int hit = 1; hit <= 3; hit++) {
            assertFalse(level.isEyeDead());
            level.hitEye();
            level.eyeController.update(now += 50);
            for (int segment = 0; segment < 3; segment++) {
                assertEquals(segment < 3 - hit, segmentLit(level, segment));
            }
        }
        assertTrue(level.isEyeDead());
        // resetEye revives the eye, and segment 2 is lit again after one update.
        level.resetEye();
        level.eyeController.update(now += 50);
        assertFalse(level.isEyeDead());
        assertTrue(segmentLit(level, 2));
    }

    @Test
    public void nextLevelBuildsEachLevelsGridLiftsAndRobots() {
        Level level = new Level(canvas());
        GameScreen player = player(level);
        assertEquals(0, level.enemies.size());
        // Seven calls to nextLevel visit levels 1 to 7. Each must swap in its grid and lane floor
        // arrays by reference.
        for (int index = 1; index < 8; index++) {
            level.nextLevel();
            assertEquals(index, level.levelIndex);
            assertSame(level.levelGrids[index], level.cellTypes);
            for (int lane = 0; lane < 4; lane++) {
                Lift lift = level.getLift(lane);
                assertSame(level.laneFloorYs[index][lane], lift.floorYs);
                assertEquals("level " + index + " lift " + lane + " stands in its lane column",
                    player.xcoords[level.getLanesForLevel()[lane]], lift.columnXs[1]);
                // For example, floorYs[0] of 116 gives (116 - 88) / 28 + 1 = 2, and a baseLevel of
                // 19 matches it as (1 + 19) / 10 = 2.
                assertEquals("and its first floor is the row the player meets it on",
                    (lift.floorYs[0] - 88) / 28 + 1, (1 + lift.baseLevel) / 10);
            }
            // A level has up to three robots, counted until the first empty action list.
            int robots = 0;
            while (robots < 3 && level.enemyActions[index][robots].length > 0) {
                robots++;
            }
            assertEquals(robots, level.enemies.size());
            for (int i = 0; i < robots; i++) {
                Robot robot = (Robot) level.enemies.elementAt(i);
                assertSame(level.enemyActions[index][i], robot.actions);
                assertEquals(level.enemyStartRows[index][i], robot.gridRow);
                assertEquals(level.enemyStartColumns[index][i], robot.gridColumn);
                assertEquals("only the first robot is awake", i == 0, robot.active);
            }
        }
    }

    @Test
    public void aRobotFollowsItsPathOnTheGrid() {
        Level level = new Level(canvas());
        GameScreen player = player(level);
        level.nextLevel();
        Robot robot = (Robot) level.enemies.elementAt(0);
        // On level 1, robot 0 takes one step per action, each update just past its step delay.
        // After every step it must stand within 2 px horizontally and 5 px vertically of its grid
        // cell, and at the end it is back at row 0, column 3.
        long time = robot.startTime;
        for (int step = 0; step < robot.actions.length; step++) {
            robot.update(time += robot.stepDelay + 1);
            assertTrue("step " + step, Math.abs(robot.targetX - player.xcoords[robot.gridColumn]) <= 2);
            assertTrue("step " + step, Math.abs(robot.targetY - player.ycoords[robot.gridRow]) <= 5);
        }
        assertEquals("the path is a loop", 0, robot.gridRow);
        assertEquals(3, robot.gridColumn);
    }
}
