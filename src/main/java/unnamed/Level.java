/*
 * Builds and runs one playfield level: the constructor loads the images, creates the eye, enemies,
 * teleport panel and four lifts, then paints the background, level picture and grid. Once per
 * frame, update advances the eye and, unless paused or over, the teleport panel, the active
 * enemies, the chamber fills, the lifts and the eye projectile. nextLevel swaps in the next
 * level's tables: it rebuilds the lifts, points cellTypes at the new grid, respawns enemies and
 * clears the fill counters. It does not repaint, so redrawLevel must follow it to reload the level
 * picture and redraw the grid.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds one level's layout tables, images, lifts, enemies, fill counters and projectile
 * animation. levelGrids and the enemy tables have 8 rows while the lane tables have 9, so
 * levelIndex must stay below 8 for every lookup to succeed.
 */
public final class Level {

    // --- Grid layout ---
    public int gridColumns = 10;
    public int gridRows = 7;
    /**
     * drawGrid places column x at gridX + x * cellWidth, so column 3 starts at 25 + 3 * 19 = 82.
     */
    public int gridX = 25;
    public int gridY = 55;
    public int cellWidth = 19;
    public int cellHeight = 28;
    /**
     * Panels are drawn cellPadding + 1 = 4 pixels below a row's top and floors one full cellHeight
     * below it, so for row 2 the panel sits at 55 + 56 + 4 = 115 and the floor at 55 + 56 + 28 =
     * 139.
     */
    public int cellPadding = 3;

    // --- Images ---
    public Image fillImage;
    /**
     * drawFills stacks these in order, index 0 for one filled part up to index 2 for three.
     */
    public Image[] chamberParts = new Image[3];
    public Image panelImage;
    public Image highlightPanelImage;
    public Image floorImage;
    public Image enemyImage;
    public Image harmlessEnemyImage;
    /**
     * animateEye picks its frame by animFrame % framesPerStep.
     */
    public ImageStrip eyeBulletStrip;

    // --- References ---
    public BufferedCanvas canvas;
    public TeleportPanel teleportPanel;
    public Image backgroundImage;
    public Image levelImage;

    public Eye eyeController;
    /**
     * Holds four entries, filled by the constructor and replaced by nextLevel, which hands each
     * lift its own row of the lane tables.
     */
    public Lift[] lifts;
    /**
     * Holds Robot objects in slot order; advanceWave activates by position in this list, so that
     * order decides which enemies wake first.
     */
    public Vector enemies;

    // --- Level grids ---
    public int levelIndex = 0;
    /**
     * Shares the current levelGrids row rather than copying it, and drawGrid reads it row-major as
     * x + y * gridColumns.
     */
    public int[] cellTypes;
    /**
     * Each row holds gridColumns * gridRows = 70 entries; drawGrid draws only types 1, 5 and 6,
     * and every other value draws nothing.
     */
    public int[][] levelGrids = new int[][] {
        { 0, 4, 0, 0, 1, 1, 0, 0, 4, 0,
          1, 1, 0, 0, 4, 4, 0, 0, 1, 1,
          0, 4, 0, 0, 5, 5, 0, 0, 4, 0,
          1, 1, 0, 0, 4, 4, 0, 0, 1, 1,
          0, 4, 0, 0, 1, 1, 0, 0, 4, 0,
          1, 1, 0, 0, 4, 4, 0, 0, 1, 1,
          0, 7, 3, 3, 4, 4, 3, 3, 7, 0 },

        { 4, 4, 0, 0, 1, 1, 0, 0, 4, 4,
          1, 1, 0, 6, 4, 4, 6, 0, 1, 1,
          0, 4, 0, 0, 4, 4, 0, 0, 4, 0,
          1, 1, 0, 0, 4, 4, 0, 0, 1, 1,
          0, 4, 0, 6, 4, 4, 6, 0, 4, 0,
          1, 1, 0, 0, 1, 1, 0, 0, 1, 1,
          0, 7, 3, 3, 4, 4, 3, 3, 7, 0 },

        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
          1, 1, 1, 0, 4, 4, 0, 1, 1, 1,
          4, 4, 4, 0, 4, 4, 0, 4, 4, 4,
          1, 1, 0, 5, 1, 1, 5, 0, 1, 1,
          4, 4, 0, 4, 4, 4, 4, 0, 4, 4,
          1, 1, 0, 1, 1, 1, 1, 0, 1, 1,
          0, 7, 3, 4, 4, 4, 4, 3, 7, 0 },

        { 4, 0, 4, 4, 0, 0, 4, 4, 0, 4,
          1, 0, 1, 1, 0, 0, 1, 1, 0, 1,
          4, 0, 4, 4, 0, 0, 4, 4, 0, 4,
          1, 0, 4, 5, 0, 0, 5, 4, 0, 1,
          4, 0, 4, 4, 0, 0, 4, 4, 0, 4,
          1, 1, 1, 1, 0, 0, 1, 1, 1, 1,
          0, 7, 4, 4, 3, 3, 4, 4, 7, 0 },

        { 4, 4, 4, 0, 0, 0, 0, 4, 4, 4,
          1, 1, 1, 0, 0, 0, 0, 1, 1, 1,
          4, 4, 4, 0, 0, 0, 0, 4, 4, 4,
          1, 1, 1, 0, 0, 0, 0, 1, 1, 1,
          4, 4, 4, 6, 0, 0, 6, 4, 4, 4,
          1, 1, 1, 0, 0, 0, 0, 1, 1, 1,
          0, 7, 4, 3, 3, 3, 3, 4, 7, 0 },

        { 4, 4, 4, 4, 0, 0, 4, 4, 4, 4,
          1, 1, 1, 1, 0, 0, 1, 1, 1, 1,
          4, 4, 4, 4, 6, 6, 4, 4, 4, 4,
          1, 0, 1, 1, 0, 0, 1, 1, 0, 1,
          4, 0, 4, 4, 0, 0, 4, 4, 0, 4,
          1, 1, 4, 4, 0, 0, 4, 4, 1, 1,
          0, 7, 4, 4, 3, 3, 4, 4, 7, 0 },

        { 4, 0, 4, 4, 0, 0, 4, 4, 0, 4,
          1, 0, 0, 5, 0, 0, 5, 0, 0, 1,
          4, 0, 0, 4, 0, 0, 4, 0, 0, 4,
          1, 0, 0, 4, 0, 0, 4, 0, 0, 1,
          4, 0, 0, 4, 0, 0, 4, 0, 0, 4,
          1, 1, 1, 1, 0, 0, 1, 1, 1, 1,
          0, 7, 4, 4, 3, 3, 4, 4, 7, 0 },

        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
          1, 0, 0, 0, 0, 0, 0, 0, 0, 1,
          4, 0, 0, 0, 0, 0, 0, 0, 0, 4,
          1, 0, 1, 0, 1, 1, 0, 1, 0, 1,
          4, 0, 4, 6, 4, 4, 6, 4, 0, 4,
          1, 1, 0, 0, 0, 0, 0, 0, 1, 1,
          0, 7, 3, 3, 3, 3, 3, 3, 7, 0 }
    };

    /**
     * Indexed [levelIndex][lift]. nextLevel hands row i to lift i, so each level needs four
     * rows, and the rows differ in length.
     */
    public int[][][] laneFloorYs = {
        { {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256} },
        { {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256} },
        { {172, 200, 228, 256}, {116, 144, 172}, {116, 144, 172}, {172, 200, 228, 256} },
        { {88, 116, 144, 172, 200, 228}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228} },
        { {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256} },
        { {172, 200, 228}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {172, 200, 228} },
        { {88, 116, 144, 172, 200, 228}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228} },
        { {88, 116, 144, 172, 200, 228}, {144, 172, 200, 228, 256}, {144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228} },
        { {88, 116, 144, 172, 200, 228}, {144, 172, 200, 228, 256}, {144, 172, 200, 228, 256}, {88, 116, 144, 172, 200, 228} }
    };

    /**
     * nextLevel passes this whole four-pair row to every lift of the level, not one pair per
     * lift.
     */
    public int[][][] laneColumnXs = {
        { {60, 88}, {88, 107}, {145, 164}, {164, 183} },
        { {60, 88}, {88, 107}, {145, 164}, {164, 183} },
        { {60, 88}, {88, 107}, {145, 164}, {164, 183} },

        { {41, 69}, {107, 126}, {126, 145}, {183, 202} },
        { {88, 107}, {107, 126}, {126, 145}, {145, 164} },
        { {41, 69}, {107, 126}, {126, 145}, {183, 202} },
        { {41, 69}, {107, 126}, {126, 145}, {183, 202} },
        { {41, 69}, {88, 107}, {145, 164}, {183, 202} },
        { {60, 88}, {88, 107}, {145, 164}, {164, 183} }
    };

    /**
     * Nine rows of four, one row per levelIndex, handed out by getLanesForLevel.
     */
    public int[][] lanesPerLevel = {
        { 2, 3, 6, 7 }, { 2, 3, 6, 7 }, { 2, 3, 6, 7 },
        { 1, 4, 5, 8 }, { 3, 4, 5, 6 },
        { 1, 4, 5, 8 }, { 1, 4, 5, 8 },
        { 1, 3, 6, 8 }, { 2, 3, 6, 7 }
    };

    // Keep track of how many chamber parts are filled per side
    public int leftFilled;
    /**
     * isSideFilled reports a side full only at exactly 3, and drawFills draws nothing for any
     * count outside 1 to 3.
     */
    public int rightFilled;

    // Eye animation state
    public boolean busy;
    /**
     * Kept as doubles so the fractional per-step velocity accumulates, then rounded to the nearest
     * pixel when drawn.
     */
    public double eyeBulletX;
    public double eyeBulletY;

    public double eyeVelocityX;
    public double eyeVelocityY;

    /**
     * 0 means no projectile, 1 means in flight and moved by animateEye, 2 is set once it passes
     * the top; only startEyeAnimation and stopEyeAnimation change it back.
     */
    public int animState;
    /**
     * Divides the whole flight into this many moves, so the projectile needs about 50 update calls
     * to arrive.
     */
    public int animSteps = 50;
    public int animFrame;
    /**
     * Serves as the modulus for the strip frame and as the divisor of x that advances animFrame.
     */
    public int framesPerStep = 5;

    // Number of enemies currently activated
    public int wave;

    public int[] getLanesForLevel() {
        // Returns the table row itself, so a caller that writes into it changes lanesPerLevel for
        // that level.
        return lanesPerLevel[levelIndex];
    }

    public Level(BufferedCanvas canvas) {
        this.canvas = canvas;
        lifts = new Lift[4];

        // Load images and sprites
        try {
            // Images load before spawnEnemies runs, because every Robot receives enemyImage and
            // harmlessEnemyImage at construction.
            fillImage = Image.createImage("/images/npc/chamber_fill.png");
            chamberParts[0] = Image.createImage("/images/npc/chamberb.png");
            chamberParts[1] = Image.createImage("/images/npc/chamberm.png");
            chamberParts[2] = Image.createImage("/images/npc/chambert.png");

            panelImage = Image.createImage("/images/npc/bluepanel.png");
            highlightPanelImage = Image.createImage("/images/npc/bluepanel.png");

            floorImage = Image.createImage("/images/npc/floor.png");
            eyeBulletStrip = new ImageStrip("/images/npc/eyebulletstrip.png", 5, 16, 16, 0);

            backgroundImage = Image.createImage("/images/main/mainbg.png");
            enemyImage = Image.createImage("/images/npc/enemy.png");
            harmlessEnemyImage = Image.createImage("/images/npc/enemyharmless.png");
            // With levelIndex 0 this loads level1.png; redrawLevel uses the same levelIndex + 1
            // naming.
            levelImage = Image.createImage("/images/main/level" + (levelIndex + 1) + ".png");
        } catch (IOException e) {}

        eyeController = new Eye(canvas);
        enemies = new Vector(3);
        // spawnEnemies ends in advanceWave, which raises wave from 0 to 1 and activates slot 0;
        // level 0 has no enemies, so nothing is activated here.
        spawnEnemies();

        teleportPanel = new TeleportPanel(canvas);
        animState = 0;
        wave = 1;
        levelIndex = 0;

        // Build lifts (4)
        for (int i = 0; i < 4; i++) {
            // First-level lifts use the short Lift constructor; later levels get floors,
            // column positions and base levels in nextLevel.
            lifts[i] = new Lift(canvas, i, i % 2);
            // Each lift is advanced once right after creation, as nextLevel also does.
            lifts[i].advanceTarget();
        }

        // Must be set before drawGrid below, which reads cellTypes.
        cellTypes = levelGrids[levelIndex];

        // Draw initial background and grid
        this.canvas.drawImageOnBackground(backgroundImage, 0, 0);
        // Background first, then the level picture over it, then the grid sprites on top.
        this.canvas.drawImageOnBackground(levelImage, 0, 0);
        drawGrid();

        // Both fill counters start at zero, so no chamber parts are drawn at first.
        resetCounters();
    }

    public Lift getLift(int index) {
        return lifts[index];
    }

    /**
     * Drops every image this level loaded and empties the enemy list; drawFills and animateEye
     * read fillImage and eyeBulletStrip, so update should not run after this.
     */
    public void releaseResources() {
        fillImage = null;
        chamberParts[0] = null;
        chamberParts[1] = null;
        chamberParts[2] = null;
        panelImage = null;
        highlightPanelImage = null;
        floorImage = null;
        backgroundImage = null;
        enemyImage = null;
        harmlessEnemyImage = null;
        levelImage = null;
        eyeBulletStrip.releaseFrames();

        eyeController.releaseImages();
        enemies.removeAllElements();
        // Asks the VM to collect now that the image references are gone.
        System.gc();
    }

    /**
     * Enemy tables are indexed [levelIndex][enemy slot 0..2], and slot i lines up across actions,
     * path x and y waypoints, frames per move, ms between actions and the start row and column.
     * An empty action list marks the end of a level's enemies.
     */
    public int[][][] enemyActions = {
        {new int[0], new int[0], new int[0]},
        {{-4, -4, -4, -2, -2, -1, -1, -3, -3, -3, -2, -2, -1, -1},
         {-2, -2, -4, -4, -4, -1, -1, -2, -2, -3, -3, -3, -1, -1},
         new int[0]},
        {{-4, -4, -4, -4, -4, -2, -2, -3, -3, -3, -3, -3, -1, -1},
         new int[0],
         new int[0]},
        {{-4, -4, -4, -3, -3, -3},
         {-4, -4, -4, -3, -3, -3},
         {-4, -4, -4, -3, -3, -3}},
        {{-4, -4, -4, -3, -3, -3},
         {-4, -4, -4, -3, -3, -3},
         {-4, -4, -4, -3, -3, -3}},
        {{-2,-2,-2,-2,-2,-2,-2,-1,-1,-1,-1,-1,-1,-1},
         {-2,-2,-2,-2,-2,-2,-2,-1,-1,-1,-1,-1,-1,-1},
         new int[0]},
        {{-4, -4, -4, -4, -4, -2, -2, -2, -2, -3, -3, -3, -3, -3, -1, -1, -1, -1},
         {-4, -2, -2, -3, -1, -1},
         new int[0]},
        {{-2, -2, -1, -1},
         {-2, -2, -1, -1},
         new int[0]}
    };

    /**
     * Pixel waypoints for each enemy slot, laid out with the same [levelIndex][slot] indexing as
     * enemyActions.
     */
    public int[][][] enemyPathX = {
        {new int[0], new int[0], new int[0]},
        {{105, 124, 143, 162},
         {105, 124, 143, 162},
         new int[0]},
        {{86, 105, 124, 143, 162, 181},
         new int[0],
         new int[0]},
        {{105, 124, 143, 162},
         {105, 124, 143, 162},
         {105, 124, 143, 162}},
        {{105, 124, 143, 162},
         {105, 124, 143, 162},
         {105, 124, 143, 162}},
        {{124}, {143}, new int[0]},
        {{86, 105, 124, 143, 162, 181},
         {124, 143},
         new int[0]},
        {{105},
         {162},
         new int[0]}
    };

    public int[][][] enemyPathY = {
        {new int[0], new int[0], new int[0]},
        {{88, 116, 144},
         {172, 200, 228},
         new int[0]},
        {{172, 200, 228},
         new int[0],
         new int[0]},
        {{116}, {172}, {228}},
        {{88}, {144}, {200}},
        {{88, 116, 144, 172, 200, 228, 256},
         {88, 116, 144, 172, 200, 228, 256},
         new int[0]},
        {{116, 144, 172, 200, 228, 256},
         {144, 172, 200},
         new int[0]},
        {{172, 200, 228},
         {172, 200, 228},
         new int[0]}
    };

    /**
     * Passed to each Robot as its delay between actions; a zero entry belongs to a slot that is
     * never created.
     */
    public int[][] enemyStepDelays = {
        {0, 0, 0},
        {1750, 1500, 0},
        {1250, 0, 0},
        {1750, 1750, 1750},
        {1750, 1750, 1750},
        {1500, 1500, 0},
        {1500, 1500, 0},
        {1500, 1500, 0}
    };

    public int[][] enemyMoveSteps = {
        { 0, 0, 0 },
        { 5, 5, 0 },
        { 5, 0, 0 },
        { 5, 5, 5 },
        { 5, 5, 5 },
        { 5, 5, 0 },
        { 5, 5, 0 },
        { 5, 5, 0 }
    };

    public int[][] enemyStartRows = {
        { 0, 0, 0 },
        { 0, 3, 0 },
        { 3, 0, 0 },
        { 1, 3, 5 },
        { 0, 2, 4 },
        { 0, 0, 0 },
        { 1, 2, 0 },
        { 3, 3, 0 }
    };

    public int[][] enemyStartColumns = {
        { 0, 0, 0 },
        { 3, 3, 0 },
        { 2, 0, 0 },
        { 3, 3, 3 },
        { 3, 3, 3 },
        { 4, 5, 0 },
        { 2, 4, 0 },
        { 3, 6, 0 }
    };

    /**
     * Rebuilds the list from the enemy tables for levelIndex, then advances the wave so the first
     * enemy is activated.
     */
    private void spawnEnemies() {
        // Clearing first keeps repeated calls from piling up enemies from earlier levels.
        enemies.removeAllElements();
        for (int i = 0; i < 3; i++) {
            // Enemies must fill slots from 0 upward; any slot after the first empty action list is
            // never created.
            if (enemyActions[levelIndex][i].length == 0) {
                break;
            }

            // Each table is indexed the same way, so slot i of every table describes the same
            // enemy.
            Robot enemy = new Robot(canvas, enemyPathX[levelIndex][i], enemyPathY[levelIndex][i], enemyMoveSteps[levelIndex][i], enemyStepDelays[levelIndex][i], enemyImage, harmlessEnemyImage);
            enemy.actions = enemyActions[levelIndex][i];
            enemy.gridRow = enemyStartRows[levelIndex][i];
            enemy.gridColumn = enemyStartColumns[levelIndex][i];

            enemies.addElement(enemy);
        }

        advanceWave();
    }

    public void refresh() {
        // Repaints only the main background, leaving off the level picture and grid that
        // redrawLevel adds.
        canvas.clearBackground();
        canvas.drawImageOnBackground(backgroundImage, 0, 0);
    }

    public void resetEye() {
        eyeController.reset();
    }

    public void nextLevel() {
        // Starting at 0 lets advanceWave inside spawnEnemies bring wave to 1, so only the first
        // enemy starts active on each new level.
        wave = 0;
        // levelGrids and the enemy tables have 8 rows, so this must not pass 7 while those tables
        // are still read.
        levelIndex++;
        for (int i = 0; i < 4; i++) {
            lifts[i] = null;
            // Each lift gets its own floor list and base level, but the level's full four-pair
            // row.
            lifts[i] = new Lift(canvas, i, i % 2, laneFloorYs[levelIndex][i], laneColumnXs[levelIndex], laneBaseLevels[levelIndex][i]);
            // Like the constructor, each lift is advanced once right after creation.
            lifts[i].advanceTarget();
        }

        // cellTypes now holds the new layout, but nothing is drawn until redrawLevel runs.
        cellTypes = levelGrids[levelIndex];

        spawnEnemies();
        // Each new level starts with both chambers empty.
        resetCounters();
    }

    /**
     * Reloads the picture for the current level, then repaints the background, picture and grid in
     * the same order as the constructor.
     */
    public void redrawLevel() {
        try {
            // For levelIndex 8 or more there is no reload, and the previous levelImage stays in
            // use.
            if (levelIndex < 8) {
                levelImage = null;
                // Example: levelIndex 2 loads level3.png.
                levelImage = Image.createImage("/images/main/level" + (levelIndex + 1) + ".png");
                System.gc();
            }
        } catch (IOException e) {}

        canvas.clearBackground();
        canvas.drawImageOnBackground(backgroundImage, 0, 0);
        canvas.drawImageOnBackground(levelImage, 0, 0);
        drawGrid();
    }

    /**
     * Indexed [levelIndex][lift]; nextLevel gives lift i entry i of the current row.
     */
    public int[][] laneBaseLevels = {
        { 10, 10, 10, 10 }, { 10, 10, 10, 10 }, { 40, 20, 20, 40 },
        { 10, 10, 10, 10 }, { 10, 10, 10, 10 }, { 40, 10, 10, 40 },
        { 10, 10, 10, 10 }, { 10, 30, 30, 10 }, { 10, 30, 30, 10 }
    };

    /**
     * Same effect as resetCounters, but callable from outside.
     */
    public void clearFills() {
        leftFilled = 0;
        rightFilled = 0;
    }

    /**
     * Increments wave, then activates the first wave enemies in list order and leaves the rest
     * alone. update() only advances active enemies. Example: with 3 enemies and wave going from 1
     * to 2, enemies 0 and 1 are active.
     */
    public void advanceWave() {
        wave++;
        int index = 0;

        Enumeration en = enemies.elements();

        while (en.hasMoreElements()) {
            Robot enemy = (Robot) en.nextElement();

            // The index is compared before it is increased, so with wave 2 the enemies at
            // positions 0 and 1 are activated; enemies already active are activated again.
            if (index++ < wave) {
                enemy.activate();
            }
        }
    }

    public void addLeftFill() {
        leftFilled++;
    }

    public void addRightFill() {
        rightFilled++;
    }

    public void hitEye() {
        eyeController.takeHit();
    }

    public boolean isEyeDead() {
        return eyeController.isDead();
    }

    /**
     * Side 0 is left and side 1 is right; any other side value returns false.
     */
    public boolean isSideFilled(int side) {
        if (side == 0) {
            if (leftFilled == 3) {
                return true;
            } else {
                return false;
            }
        } else if (side == 1) {
            if (rightFilled == 3) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * A side value other than 0 or 1 leaves both counters unchanged.
     */
    public void resetSide(int side) {
        if (side == 0) {
            leftFilled = 0;
        } else if (side == 1) {
            rightFilled = 0;
        }
    }

    // Controls lift updates
    private void updateLifts(long now) {
        for (int i = 0; i < 4; i++) {
            // Each lift's update gets the same timestamp as the rest of the frame.
            lifts[i].update(now);
        }
    }

    // Draw side fill cues based on current counters
    private void drawFills() {
        // Every part is drawn at this one position, and only fillImage's height is used; if that
        // height were 40, yPos would be 232 + 40 - 21 = 251.
        int yPos = 232 + fillImage.getHeight() - 21;

        // Left side
        switch (leftFilled) {
            // Counts are cumulative: a count of 2 draws parts 0 and 1, with each later part drawn
            // over the earlier ones. The left column is at x = 31.
            case 1:
                canvas.drawImageOnForeground(chamberParts[0], 31, yPos);
                break;
            case 2:
                canvas.drawImageOnForeground(chamberParts[0], 31, yPos);
                canvas.drawImageOnForeground(chamberParts[1], 31, yPos);
                break;
            case 3:
                canvas.drawImageOnForeground(chamberParts[0], 31, yPos);
                canvas.drawImageOnForeground(chamberParts[1], 31, yPos);
                canvas.drawImageOnForeground(chamberParts[2], 31, yPos);
                break;
        }

        // Right side
        switch (rightFilled) {
            // The right column is at x = 187; return here has the same effect as break, since
            // nothing follows the switch.
            case 1:
                canvas.drawImageOnForeground(chamberParts[0], 187, yPos);
                return;
            case 2:
                canvas.drawImageOnForeground(chamberParts[0], 187, yPos);
                canvas.drawImageOnForeground(chamberParts[1], 187, yPos);
                return;
            case 3:
                canvas.drawImageOnForeground(chamberParts[0], 187, yPos);
                canvas.drawImageOnForeground(chamberParts[1], 187, yPos);
                canvas.drawImageOnForeground(chamberParts[2], 187, yPos);
                break;
        }
    }

    // Reset fill counters
    private void resetCounters() {
        // Used by the constructor and nextLevel so that each level starts with empty chambers.
        leftFilled = 0;
        rightFilled = 0;
    }

    // Begin firing eye projectile
    public void startEyeAnimation(boolean isLeft) {
        // Resetting animFrame starts every shot on strip frame 0.
        animFrame = 0;
        animState = 1;

        eyeBulletY = 234.0;
        // (15 - 234) / 50 = -4.38 pixels per step, so after 50 steps y reaches about 15.
        eyeVelocityY = (15.0 - eyeBulletY) / animSteps;

        if (isLeft) {
            eyeBulletX = 34.0;
        } else {
            eyeBulletX = 190.0;
        }

        // The shot always aims at x = 115: from the left, (115 - 34) / 50 = 1.62 per step, and
        // from the right, (115 - 190) / 50 = -1.5 per step.
        eyeVelocityX = (115.0 - eyeBulletX) / animSteps;
    }

    // Stop eye projectile animation
    public void stopEyeAnimation() {
        animState = 0;
    }

    // Move and draw the projectile sprite
    private void animateEye() {
        if (animState == 1) {
            // One step per update call, so flight time depends on how often update runs.
            eyeBulletX = eyeBulletX + eyeVelocityX;
            eyeBulletY = eyeBulletY + eyeVelocityY;

            // The frame is drawn at the rounded position before animFrame can change, so any frame
            // advance shows on the next call.
            canvas.drawImageOnForeground(eyeBulletStrip.getFrame(animFrame % framesPerStep), (int)(eyeBulletX + 0.5), (int)(eyeBulletY + 0.5));

            int x = (int)(eyeBulletX + 0.5);

            // The frame advances by horizontal position, not by time: from the left, x runs 36,
            // 37, 39, 40, so the fourth step reaches 40, a multiple of 5, and advances the frame.
            if (x % framesPerStep == 0) {
                animFrame++;
            }

            // Because of rounding in the accumulated doubles, y may land on or just above 15 after
            // step 50, so arrival takes 50 or 51 steps.
            if (eyeBulletY < 15.0) {
                animState = 2;
            }
        }
    }

    /**
     * Draws onto the background layer, so it runs only from the constructor and redrawLevel, not
     * every frame.
     */
    private void drawGrid() {
        int drawY = 0;
        int cellX = 0;
        int cellType = 0;

        for (int y = 0; y < gridRows; y++) {
            for (int x = 0; x < gridColumns; x++) {
                // Row-major lookup: column 4 of row 2 reads entry 4 + 2 * 10 = 24.
                cellType = cellTypes[x + y * gridColumns];
                cellX = gridX + x * cellWidth;

                // Render cell sprite according to type
                switch (cellType) {
                    case 1: // Fill with floor
                        // The floor lies one full cell height down, on the row's lower edge.
                        drawY = gridY + y * cellHeight + cellHeight;
                        canvas.drawImageOnBackground(floorImage, cellX, drawY);
                        break;
                    case 5: // Panel with floor below
                        // Panels are drawn 4 pixels below the row's top, and a type 5 cell also
                        // gets the floor under it.
                        drawY = gridY + y * cellHeight + (cellPadding + 1);
                        canvas.drawImageOnBackground(panelImage, cellX, drawY);
                        drawY = gridY + y * cellHeight + cellHeight;
                        canvas.drawImageOnBackground(floorImage, cellX, drawY);
                        break;
                    case 6: // Plain panel
                        drawY = gridY + y * cellHeight + (cellPadding + 1);
                        canvas.drawImageOnBackground(highlightPanelImage, cellX, drawY);
                        break;
                }
            }
        }
    }

    // Update lifts and eyes
    public void update(boolean paused, boolean gameOver, long now) {
        // The eye updates even while paused or after game over.
        eyeController.update(now);

        // Everything below runs only during live play, so while paused no enemy, lift or
        // projectile moves and fills are not drawn.
        if (!paused && !gameOver) {
            teleportPanel.update(now);

            Robot enemy;
            Enumeration en = enemies.elements();
            while (en.hasMoreElements()) {
                enemy = (Robot) en.nextElement();
                // Enemies that advanceWave has not yet activated are skipped.
                if (enemy.active) {
                    enemy.update(now);
                }
            }

            // Foreground drawing is issued in this order: fills, then lifts, then the projectile
            // last.
            drawFills();
            updateLifts(now);
            animateEye();
        }
    }
}
