/*
 * Runs one game session on a double-buffered canvas. start creates the game thread, and its run
 * method first loads every object, sound and image while drawing a progress bar, then loops until
 * running is cleared. Each frame updates the level and the score chambers. While the player is not
 * dead, paused, hurt or killed, it also updates lift rides, enemy collisions, the player and the
 * hazards, and then draws overlays, the HUD and the current message. keyPressed runs on the event
 * thread and only records a key, and handleInput applies it once per frame. Score flows from a
 * finished hazard pass through teleport scoring into side fills, and a filled side fires a shot at
 * the eye. Alerts raise frameDelay to 60 ms until resetFrameDelay restores 45 ms.
 */
package unnamed;

import code.RobotakiMidlet;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends BufferedCanvas
  implements Runnable
{
  public RobotakiMidlet midlet;                //handle to Midlet

  public Thread gameThread;                     //game thread handle
  public Level level;
  public GameScreen player;
  public Scoring scoring;
  public Hazard hazard;
  public ScoreBoard hud;
  public Effects effects;

  public BitmapFont font;
  public Image gameOverImage;
  public Image pausedImage;
  public Image beatLevelImage;
  public Image killScreenImage;
  public Image lifeImage;

  public SoundPlayer levelSound;
  public SoundPlayer shotEyeSound;
  public SoundPlayer loaderSound;

  public boolean running;
  public long now = 0;
  public long lastFrameTime = 0;
  public int frameDelay = 45;
  public long lastHazardTime;
  public long lastMoveTime;
  public long moveInterval = 1250;
  /**
   * Indexed by hitCount, which grows only while it is below maxHits (7), so a hazard step comes
   * every 15 s on levels 1 and 2 and every 7.5 s from level 7.
   */
  public long[] hazardIntervals =
         { 15000, 15000, 10000, 10000, 10000, 10000,
           7500, 7500, 7500};
  public int lives;
  public int stuckFrames;
  public boolean slowWarned;
  public boolean paused;
  public boolean dead;
  public boolean killed;                      //if too many hits occur
  public long effectTime;
  /**
   * Written by keyPressed on the event thread and cleared by handleInput on the game thread, so at
   * most one key is applied per frame.
   */
  public volatile boolean keyPending;
  public String message;
  public long messageTime;
  public boolean hurt;
  public int effectDelay = 2500;
  /**
   * Score multiplier and effect number, kept between 1 and 4 by recordScore and reset to 1 by
   * drawHud after effectDelay passes without a score.
   */
  public int effectStep;
  public volatile int lastKey;                //last key pressed
  public boolean vibrateEnabled;              //flag to vibrate or not
  public long hurtTime;                       //player get hurt timer
  public int hurtDelay = 2500;                //player get hurt delay
  public long lastAlertTime;
  public boolean beatShown;
  public int alertTimeout = 1250;
  public boolean demoMode = false;
  public boolean demoEnded = false;
  public long demoDuration = 10000;
  public long endScreenTime;
  public long lastVibrateTime;
  public int stuckLimit = 40;
  public int hitCount;
  public int maxHits = 7;
  public int comboCount;
  public int loopCount;
  public int vibrateCooldown = 2000;
  public int messageDuration = 3000;
  public String levelLabel = " Level ";

  /**
   * Creates the game screen.
   */
  public GameScreen2(RobotakiMidlet midlet, Image fore,
                    Image back)
  {
    // Nothing heavy is loaded here; loadGame does that on the game thread once start runs.
    super(fore, back);
    this.midlet   = midlet;
    running       = false;
    hitCount      = 0;
    hurt          = false;
    vibrateEnabled = true;
    comboCount    = 0;
  }

  /**
   * Clears both buffers to black.
   */
  private void showSplash()
  {
    this.setBackgroundColor(0,0,0);
    this.fillBackgroundRect(0, 0, 240, 320);
    this.restoreBackgroundColor();
    this.repaint();
    this.setForegroundColor(0,0,0);
    this.fillForegroundRect(0, 0, 240, 320);
    this.restoreForegroundColor();
    this.repaint();
    try
    {
      Thread.sleep(100);    //delay
    }
    catch(java.lang.InterruptedException e) { }
  }

  /**
   * Draws the loading bar.
   */
  private void showLoading(int barLengh)
  {
    this.setForegroundColor(255, 255, 255);
    this.drawStringOnForeground("Loading...", 90, 100);
    this.drawForegroundRect(50, 130, 150, 10);
    // barLengh is a pixel width inside the 150-pixel outline; callers go from 0 to 145, and at 145
    // the fill ends at x 196, inside the outline's right edge at 200.
    this.fillForegroundRect(51, 131, barLengh, 9);
    repaint();
    // Loading blocks the game thread, so the pending repaint is flushed here, or the bar would not
    // appear until loading ends.
    this.serviceRepaints();
    try
    {
      Thread.sleep(100);    //delay
    }
    catch(InterruptedException e) { }
  }

  /**
   * Loads the game objects, sounds and images.
   */
  private void loadGame()
  {
    showSplash();
    message = "";

    showLoading(0);
    // Each step is followed by a larger bar value, so the bar grows as the parts are built.
    player      = new GameScreen(this);
    showLoading(10);
    hazard      = new Hazard(this);
    showLoading(20);
    effects     = new Effects(this);
    effects.reset();
    showLoading(30);
    levelSound  = new SoundPlayer();
    levelSound.load("/media/level.wav");
    showLoading(40);
    shotEyeSound  = new SoundPlayer();
    shotEyeSound.load("/media/shoteye.wav");
    showLoading(50);
    scoring     = new Scoring(this);
    hud         = new ScoreBoard(this);

    lastMoveTime = System.currentTimeMillis();
    lastHazardTime = lastMoveTime;
    lives = 3;
    slowWarned = false;
    effectStep = 1;
    showLoading(55);
    loaderSound  = new SoundPlayer();
    loaderSound.load("/media/loader.wav");
    dead = false;
    killed = false;
    player.moveTo();

    try {
      // An exception here skips the remaining loads in this block and leaves those images null.
      showLoading(60);
      gameOverImage = Image.createImage("/images/levelimgs/gameover.png");
      showLoading(70);
      pausedImage = Image.createImage("/images/levelimgs/paused.png");
      showLoading(80);
      beatLevelImage = Image.createImage("/images/levelimgs/beatlevel.png");
      showLoading(90);
      killScreenImage = Image.createImage("/images/levelimgs/killscreen.png");
      showLoading(100);
      lifeImage = Image.createImage("/images/npc/life.png");
    }
    catch(Exception e) { }
    showLoading(120);
    font = new BitmapFont(this, "/images/fontimgs/fontstrip.png",10,10);
    keyPending = false;
    beatShown = false;

    showLoading(145);
    // The level is built last because its constructor is given this screen, whose other parts
    // already exist at that point.
    level = new Level(this);
    level.clearFills();
    // The player reads the level through its level field, so this is set only after level.clearFills().
    player.level = level;

    // These are the same alert values that resetFrameDelay restores, so the first frames run at
    // the normal 45 ms pace.
    alertTimeout = 1250;
    lastAlertTime = System.currentTimeMillis();
    frameDelay = 45;
    endScreenTime = System.currentTimeMillis();
  }

  //stops the game loop
  private void stopRunning()
  {
    running = false;             //tell the thread to stop
  }

  /**
   * Begin execution.
   */
  public final void start()
  {
    // run keeps looping only while the current thread is gameThread, so this field must hold the
    // thread that is started.
    if (gameThread == null)
    {
      gameThread  = new Thread(this);
    }
    running = true;
    gameThread.start();     //invokes run( )
  }

  /**
   * Runs the game loop.
   */
  public final synchronized void run()
  {
    // Loading runs on the game thread, so the canvas can show the loading bar while the objects
    // are built.
    loadGame();
    while ((Thread.currentThread() == gameThread) && running )
    {
      now = System.currentTimeMillis();
      // After the demo's last eye death, every frame draws the end text in place of the game,
      // until demoDuration (10000 ms) has passed since endScreenTime.
      if (demoMode && demoEnded)
      {
          clearBackground();
          font.drawString("Thank you for playing", 10, 30);
          font.drawString("this demo", 70, 60);
          font.drawString("Please visit", 55, 110);
          font.drawString("www sprimp com", 45, 140);
          font.drawString("to purchase the", 40, 170);
          font.drawString("full version", 55, 200);
          repaint();
          // Collects garbage on every tenth frame; loopCount is shared with the game branch below.
          if (loopCount++ % 10 == 0) System.gc();
          if ((now - endScreenTime) > demoDuration)
          {
            stopRunning();
            midlet.showMain();
          }
          lastFrameTime = System.currentTimeMillis();
          throttleFrame();
      }
      else
      {
        // The second argument tells the level whether play is frozen, which is the case while the
        // player is hurt, dead or killed.
        level.update(paused, hurt | dead | killed, now);
        scoring.drawAll();
        // Player, lift, collision and hazard updates stop in any frozen state, while the drawing
        // and state checks below still run every frame.
        if (!dead && !paused && !hurt && !killed)
        {
            updateLiftRides();
            checkEnemyCollision();
            player.update(now);
            updateHazard();
            updateHazardTimer();
        }
        // hurt covers the pause after the eye dies, so the beat-level image shows during that
        // pause.
        if (hurt)
        {
          showBeatLevel();
        }
        if (killed)         showKilled();
        if (paused)         showPaused();
        if (dead)           showDead();
        updateStuck();
        updateMove();
        updateEyeShots();
        updateEffects();
        drawHud();
        drawMessage();
        checkSlow();
        updateHits();

        // Runs before handleInput, so an alert raised by this frame's input keeps frameDelay at 60
        // ms for the following alertTimeout.
        resetFrameDelay();
        handleInput();
        repaint();
        if (loopCount++ % 10 == 0) System.gc();
        // lastFrameTime is taken after the frame's work and now before it, so the sleep pads the
        // frame to frameDelay: with 45 ms and 12 ms of work it sleeps 33 ms.
        lastFrameTime = System.currentTimeMillis();
        throttleFrame();
      }
    }
  }

  /**
   * Cleans up the game screen.
   */
  public final void release()
  {
    gameOverImage = null;
    pausedImage = null;
    beatLevelImage = null;
    killScreenImage = null;
    lifeImage = null;
    font.release();
    level.releaseResources();
    levelSound.close();
    shotEyeSound.close();
    loaderSound.close();
    player.releaseImages();
    scoring.releaseImages();
    super.release();
    System.gc();
  }

   private boolean throttleFrame() {
    // elapsed is the time this frame's work took, because now is read at the start of the frame.
    // The return value is true only when the thread actually slept.
    long elapsed = lastFrameTime - now;
    if (elapsed < frameDelay)
    {
      try {
        Thread.sleep(frameDelay - elapsed);
        return true;
      }catch(java.lang.InterruptedException ie){
        return false;
      }
    }
    else
    {
      // The frame already took at least frameDelay, so it does not sleep and only flushes pending
      // repaints.
      serviceRepaints();
      return false;
    }
  }

  private void resetFrameDelay() {
    // Example: an alert at 1000 ms sets frameDelay to 60, and from the first frame after 2250 ms
    // the delay is 45 again.
    if ( (now - lastAlertTime) > alertTimeout)
    {
      alertTimeout = 1250;
      frameDelay = 45;
    }
  }

  /**
   * Warns once per overflow. slowWarned is cleared again only when updateStuck takes a life.
   */
  private void checkSlow() {
    if ( hasOverflowedChamber() && !slowWarned)
    {
        player.onCaught();
        slowWarned = true;
        player.showBubble(1);
        showMessage("you are slow");
    }
  }

  private void showKilled() {
      // Runs every frame while killed, and showMessage then resets messageTime each time, so the
      // message stays on screen.
      level.refresh();    //stop the level
      drawImageOnForeground(killScreenImage, 30, 60);
      showMessage("you killed me snif");
  }

  private void showPaused() {
    drawImageOnForeground(pausedImage, 70, 70);
  }

  private void showDead() {
    // Same per-frame pattern as showKilled: the game-over image and message are refreshed on every
    // frame while dead.
    level.refresh();
    drawImageOnForeground(gameOverImage, 70, 70);
    showMessage("die die die");
  }

  private void showBeatLevel() {
    // beatShown limits the drawing to once per hurt pause. The image goes on the background, so it
    // stays visible without being redrawn, and updateHurt clears the flag.
    if ( !beatShown)
    {
      level.refresh();
      beatShown = true;
      drawImageOnBackground(beatLevelImage, 70, 70);
    }
  }

  private void updateHurt() {
    // Ends the hurt pause 2500 ms (hurtDelay) after hurtTime. It restores the eye and the level
    // drawing, empties the chambers, and restarts the alert window.
    if ( ((now - hurtTime) > hurtDelay) && hurt)
    {
      hurt = false;
      level.resetEye();
      level.redrawLevel();
      scoring.reset();
      beatShown = false;
      lastAlertTime = now;
    }
  }

  private void updateHits() {
    // updateHurt runs first, so a pause that has just ended is cleared before a new eye death is
    // checked, and the !hurt test stops one death from counting twice.
    updateHurt();
    if ( level.isEyeDead() && !hurt)
    {
      // In the demo, the first eye death freezes play through hurt and switches run to the end
      // screen.
      if (demoMode)
      {
        demoEnded = true;
        hurt = true;
        endScreenTime = System.currentTimeMillis();
        return;
      }
      showMessage("You are hurting me");
      // Each eye death moves to the next level. hitCount goes from 0 to 7, the HUD shows levels 1
      // to 8, and the eighth death sets killed.
      if (hitCount < maxHits)
      {
        hitCount++;
        hurt = true;
        hurtTime = now;
        level.nextLevel();
        player.reset();
        // The player's lane columns are updated for the new level.
        player.laneColumns = level.getLanesForLevel();
        lastAlertTime = now;
        alertTimeout = 1250;
      }
      else
      {
        killed = true;
      }
    }
  }

  /**
   * Counts consecutive frames where player.caught is set. More than stuckLimit (40) such frames
   * costs a life. Returns whether the player is caught.
   */
  private boolean updateStuck() {
    if (player.caught)
    {
      stuckFrames++;
      player.showBubble(4);
      if (stuckFrames > stuckLimit)
      {
        // lives never goes below 0, and reaching 0 ends the game through dead.
        if (lives > 0)
        {
          lives--;
          scoring.reset();
          showMessage("you are going to die");
        }
        if (lives == 0)
        {
          dead = true;
        }
        else
        {
          if ( !dead )
          {
            // Puts the player on cell 10, the cell that getStageIndex maps to stage 0, and clears
            // slowWarned so checkSlow can warn again.
            player.setCell(10);
            player.hideBubble();
            slowWarned = false;
          }
        }
      }
      return true;
    }
    else
    {
      stuckFrames = 0;
      return false;
    }
  }

  private void updateEffects() {
      effects.draw(now);
  }

  private void showMessage(String msg) {
    // The message is shown for messageDuration (3000 ms) from the current frame time, and a later
    // call replaces it.
    message = msg;
    messageTime = now;
  }

  private void drawMessage() {
    if ((now - messageTime) < messageDuration)
    {
      font.drawString(message, 20, 290);
    }
  }

  private void updateHazard() {
    if ( !hurt )
    {
      hazard.update();
      // consumeFinished clears the flag it reports, so each finished pass adds exactly one hit. A
      // left pass goes to chamber 0 and a right pass to chamber 2, the chambers that stages 0 and
      // 1 need in handleInput.
      if (hazard.consumeFinished(Hazard.LEFT))
      {
        scoring.addHit(0, Hazard.getBonus());
      }
      if (hazard.consumeFinished(Hazard.RIGHT))
      {
        scoring.addHit(2, Hazard.getBonus());
      }
    }
  }

  /**
   * A side filled with three parts fires the eye shot from level state 0. On arrival, state 2,
   * the shot hits the eye, empties that side and wakes the next enemy.
   */
  private void updateEyeShots() {
    if (level.isSideFilled(0))
    {
      if (level.animState == 0)
      {
        level.startEyeAnimation(true);
      }
      else if (level.animState == 2)
      {
        level.hitEye();
        level.resetSide(0);
        level.advanceWave();
        showMessage("Please do not do that");
        player.showBubble(2);
        level.stopEyeAnimation();
        // Alerts share vibrateCooldown (2000 ms) through lastVibrateTime. For example, after an
        // alert at 5000 ms, the next one can sound only after 7000 ms.
        if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
        {
          lastAlertTime = now;
          frameDelay = 60;
          shotEyeSound.play();
          lastVibrateTime = now;
        }
      }
    }
    if (level.isSideFilled(1))
    {
      if (level.animState == 0)
      {
        level.startEyeAnimation(false);
      }
      else
      {
        if (level.animState == 2)
        {
          level.hitEye();
          level.resetSide(1);
          level.advanceWave();
          showMessage("so much pain");
          player.showBubble(3);
          level.stopEyeAnimation();
          if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
          {
            lastAlertTime = now;
            frameDelay = 60;
            shotEyeSound.play();
            lastVibrateTime = now;
          }
        }
      }
    }
  }

  /**
   * Advances the hazards on a timer.
   */
  private void updateHazardTimer()
  {
    // Example: at hitCount 0 the hazards advance once every 15000 ms.
    if ( (now - lastHazardTime) > hazardIntervals[hitCount])
    {
      // While the level is busy the step is skipped, but the timer still restarts, so that
      // interval gives no hazard.
      if ( !level.busy )
      {
        // Each call starts one side, taking left and right in turn.
        hazard.advance();
        if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
        {
          lastAlertTime = now;
          frameDelay = 60;
          midlet.vibratePhone(250);
          lastVibrateTime = now;
        }
      }
      lastHazardTime = now;
    }
  }

  private void checkEnemyCollision()
  {
    // A catch needs the player and a robot on the same grid cell with neither of them moving.
    for (Enumeration en = level.enemies.elements(); en.hasMoreElements() ; )
    {
      Robot r = (Robot)en.nextElement();
      if (player.getRow() == (r.gridRow) && player.getColumn() == (r.gridColumn))
      {
        if (!r.moving && !player.moving)
        {
          // cellTypes holds 10 cells per row. A cell of type 5 or 6 protects the player from this
          // robot, and the loop goes on to check the others.
          if ( level.cellTypes[player.getRow()*10 + player.getColumn()] == 5 ||
                level.cellTypes[player.getRow()*10 + player.getColumn()] == 6    )
          {
            System.out.println("Immortality!");
            continue;
          }
          System.out.println("Enemy collision " + player.getRow() + " " + player.getColumn() + " " + r.gridRow + " " + r.gridColumn);
          player.onCaught();
          scoring.reset();
          player.showBubble(4);
          showMessage("ha ha ha die lol");
          if (vibrateEnabled && (now - lastVibrateTime >  vibrateCooldown))
          {
            lastAlertTime = now;
            frameDelay = 60;
            loaderSound.play();
            lastVibrateTime = now;
          }
          // Only the first catching robot is handled in a frame.
          break;
        }
      }
    }
  }

  /**
   * The player rides a lift while standing in its lane column on the floor it is at. A lift that
   * is still moving keeps its paused flag.
   */
  private void updateLiftRides() {
    boolean riding = false;
    // Checks all four lifts. A lift holds the player only when the player is not falling.
    for (int i=0; i < 4; i++)
    {
      if ( (player.getLaneIndex() == level.getLift(i).column) &&
           (player.getRowNumber() == level.getLift(i).currentFloor()) && !player.falling)
      {
        player.pause();
        riding = true;
        level.getLift(i).paused = true;
      }
      else
      {
        if ( !level.getLift(i).moving)
          level.getLift(i).paused = false;
      }
    }
    // The player is resumed only when no lift held them during this frame.
    if ( !riding)
    {
      player.resume();
    }
  }

  /**
   * The teleport panel moves on again after moveInterval (1250 ms) without a fire press, since
   * every fire press pauses it and sets lastMoveTime.
   */
  private void updateMove() {
    if ( (now - lastMoveTime) > moveInterval)
    {
      level.teleportPanel.resume();
    }
  }


  /**
   * Draws the score, the level number and the lives.
   */
  private void drawHud()
  {
    hud.drawScore(20, 265);
    font.drawString(levelLabel + (hitCount + 1), 120, 277);
    for(int i=0; i< lives; i++)
    {
      // Draws one life icon per remaining life, 10 px apart from x 20.
      drawImageOnForeground(lifeImage, 20 + 10*i, 276);
    }
    // Once effectDelay (2500 ms) passes without a score, the multiplier goes back to 1.
    if ((now - effectTime) > effectDelay)
    {
      effects.reset();
      effectStep = 1;
    }
  }

  private int getStageIndex() {
    int cell = player.cell;
    int result = -1;
    // Only these four cells score on fire; any other cell gives -1, and the teleport then scores
    // nothing.
    switch(cell)  {
      case 10: result = 0; break;
      case 19: result = 1; break;
      case 50: result = 2; break;
      case 59: result = 3; break;
    }
    return result;
  }

  /**
   * effectStep is read as a score multiplier after this call, and the effect shows the same value.
   * Chained scores within 2500 ms give x2, x3, then x4, capped at 4 because only steps 1 to 3 are
   * raised.
   */
  private void recordScore() {
    // At step 1 the time is set to now just before the test below, so the first score always
    // passes it and leaves effectStep at 2.
    if (effectStep == 1)
    {
      effects.reset();       //first score
      effectTime = now;     //set effect time
    }
    if ( (now - effectTime) < effectDelay )
    {
      if (effectStep <= 3)
      {
        effectStep++;
        effects.show(effectStep,
                          player.targetX - player.robotOffsetX,
                          player.targetY - player.robotOffsetX);
      }
    }
    else
    {
      effects.reset();   //dump current ones on the screen
      effectStep = 1;    //reset effect to first one
    }
    effectTime = now;  //reset time either way
  }

  /**
   * Handles key input.
   */
  private void handleInput()
  {
    if (keyPending)
    {
        keyPending = false;
        // A later press before this frame overwrites lastKey, so only the latest key counts.
        int key = lastKey;
        // keyPressed does not remap KEY_NUM9, so it arrives with its own code.
        if (key == Canvas.KEY_NUM9 && comboCount == 3)
        {
          level.hitEye();
          level.stopEyeAnimation();
          comboCount = 0;  //reset the combo count
        }
        if (key == Canvas.KEY_NUM0)
        {
          paused = !paused;
        }
        else if ( paused || demoEnded)
        {
          stopRunning();
          if (hud.combo > 0)
          {
            midlet.showTextEntry(hud.combo);
          }
          else
          {
            midlet.showMain();
          }
          return;
        }
        // NUM0 gets here after toggling paused above; when killed or dead it ends the game with
        // text entry.
        if (killed && key == Canvas.KEY_NUM0)
        {
            stopRunning();
            midlet.showTextEntry(hud.combo);
            return;
        }
        if (dead && (key == Canvas.KEY_NUM0))
        {
          running = false;
          midlet.showTextEntry(hud.combo);
          return;
        }
        // While dead, no other key does anything.
        if (dead) { return; }
        boolean riding = false;
        // -1 and -2 come from NUM2 and NUM8. On a lift that holds the player they ride it up or
        // down, and -1 sets it ascending.
        for (int i=0; i < 4; i++)
        {

          // Only lifts that updateLiftRides paused under the player this frame react to up and
          // down.
          if ( !player.caught && (level.getLift(i).paused) &&
                (key == -1 || key == -2))
          {
            if (player.handleKeys(key))
            {
              player.moveTo();
              level.getLift(i).handleKey(key);
              level.getLift(i).advanceTarget();
              riding = true;
              if (key == -1)
              {
                level.getLift(i).ascending = true;
              }
              else
              {
                level.getLift(i).ascending = false;
              }
            }
          }
        }

        // Other keys move the player only when no lift ride happened this frame.
        if ( !player.caught && !player.falling &&
             (key != -1) && (key != -2))
       {
         if (!riding && player.handleKeys(key))
         {
              player.moveTo();
         }
       }
       // -5 is fire (NUM5). The teleport happens only from screen position (50,177) or (221,177),
       // to the teleport panel's corner offset by 2 and 3.
       if (key == -5)
       {
         int side = -1;
         int x = level.teleportPanel.getXPosition() + 2;
         int y = level.teleportPanel.getYPosition() + 3;
         // side is 1 at the left spot and 0 at the right spot, and both jump to the same panel
         // cell.
         if (player.targetX == 50 && player.targetY == 177)
         {
            side = 1;
         }
         else if (player.targetX == 221 && player.targetY == 177)
         {
            side = 0;
         }
         if (side == 0)
         {
          player.teleportTo(x, y, level.teleportPanel.getTargetCell());
         }
         else if (side == 1)
         {
          player.teleportTo(x, y, level.teleportPanel.getTargetCell());
         }
         // Restarting lastMoveTime keeps the panel paused for moveInterval (1250 ms), through
         // updateMove.
         lastMoveTime = now;
         level.teleportPanel.pause();

         // Stages 0 and 1 score 1000 × effectStep, and stage 0 also multiplies by the level
         // number. Stages 2 and 3 score 2500 × effectStep and need that side not yet filled.
         int stage = getStageIndex();
         if (stage == 0)
         {
           // Chamber 0 is filled by left hazard passes, and a score here moves the hit into
           // chamber 1, which stage 2 needs.
           if (scoring.hasHits(0))
           {
             scoring.addHit(1, Hazard.getBonus());
             recordScore();
             // Example: effectStep 2 on level 2 (hitCount 1) gives 1000 × 2 × 2 = 4000.
             hud.addScore(1000 * effectStep * (hitCount + 1));
             if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
             {
               lastAlertTime = now;
               frameDelay = 60;
               levelSound.play();
               lastVibrateTime = now;
             }
           }
           lastMoveTime = now;
         }
         else if (stage == 1)
         {
           if (scoring.hasHits(2))
           {
             // Chamber 2 is filled by right hazard passes, and a score here moves the hit into
             // chamber 3, which stage 3 needs.
             scoring.addHit(3, Hazard.getBonus());
             recordScore();
             hud.addScore(1000 * effectStep);
             if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
             {
               lastAlertTime = now;
               frameDelay = 60;
               levelSound.play();
               lastVibrateTime = now;
             }
           }
           lastMoveTime = now;
         }
         else if (stage == 2 && !level.isSideFilled(0))
         {
           if (scoring.hasHits(1))
           {
            // Adds one part to the left side. Once the side is filled, updateEyeShots fires at the
            // eye.
            level.addLeftFill();
            recordScore();
            // Example: effectStep 3 gives 2500 × 3 = 7500.
            hud.addScore(2500 * effectStep);
            if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
            {
              lastAlertTime = now;
              frameDelay = 60;
              levelSound.play();
              lastVibrateTime = now;
            }
           }
           lastMoveTime = now;
         }
         else if (stage == 3 && !level.isSideFilled(1))
         {
           if (scoring.hasHits(3))
           {
             level.addRightFill();
             recordScore();
             hud.addScore(2500 * effectStep);
             if (vibrateEnabled && (now - lastVibrateTime > vibrateCooldown))
             {
               lastAlertTime = now;
               frameDelay = 60;
               levelSound.play();
               lastVibrateTime = now;
             }
           }
           lastMoveTime = now;
         }
       }
    }  //keypending
  }

  public final void keyPressed(int key) {
    // Runs on the event thread and only records the key for handleInput to apply during the next
    // frame.
    lastKey = key;
    // map the number keys to the directional key codes
    if (key == Canvas.KEY_NUM2) lastKey = -1;
    if (key == Canvas.KEY_NUM4) lastKey = -3;
    if (key == Canvas.KEY_NUM5) lastKey = -5;
    if (key == Canvas.KEY_NUM6) lastKey = -4;
    if (key == Canvas.KEY_NUM8) lastKey = -2;
    // lastKey is written before keyPending is set, so handleInput reads the mapped code once it
    // sees the flag.
    keyPending = true;
  }

  /**
   * True if any of the 4 chambers has overflowed.
   */
  private boolean hasOverflowedChamber()
  {
    for (int i=0; i < 4; i++)
    {
      if ( scoring.isFinished(i)) return true;
    }
    return false;
  }
}
