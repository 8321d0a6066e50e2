/*
 * Lets the player pick a three-letter name with the arrow keys and save it with the score.
 * keyPressed changes the letter indices and cursor, and render draws them and rebuilds playerName
 * from them. The first FIRE press writes "NAME score" through ScoreDatabase. run is empty, so the
 * thread started by startThread ends at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class TextCanvas extends BufferedCanvas implements Runnable {
  public Thread thread;
  public volatile boolean running;
  public int score;
  public char[] alphabet;
  public int frameDelay;
  public BitmapFont letterFont;
  public BitmapFont messageFont;
  public int cursor;
  public int[] letterIndices;
  public ScoreDatabase scoreStore;
  public String playerName;
  public boolean saved;

  public TextCanvas(Image backBuffer,Image frameBuffer) {
    super(backBuffer,frameBuffer);
    letterIndices = new int[] { 'A', 'A', 'A' };
    alphabet = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
    frameDelay = 45;
    cursor = 0;
    letterIndices = new int[] { 0, 0, 0 };
    running = false;
    saved = false;
    // Empty until the first render, so a save before it stores the default name.
    playerName = "";
    scoreStore = new ScoreDatabase("robotaki_score_db");
    letterFont = new BitmapFont(this, "/images/fontimgs/fontstrip.png", 10, 10);
    messageFont = new BitmapFont(this, "/images/fontimgs/fontstrip.png", 10, 10);
  }

  /**
   * Scores of 0 or less are never saved. The entry needs three letters and a space before the
   * number, since addScore parses from index 4: letters 0, 1, 2 and score 1200 give "ABC 1200".
   */
  public final void saveScore() {
    if (score > 0) {
      scoreStore.open();
      if (playerName == "") {
        playerName = "AAA";
      }
      scoreStore.addScore((playerName) + " " + Integer.toString(score));
      scoreStore.close();
    }
  }

  public final void stop() {
    running = false;
  }

  /**
   * Starts at most one thread per instance and sets running before starting it.
   */
  public final void startThread() {
    if (thread == null) {
      running = true;
      thread = new Thread(this);
      thread.start();
    }
  }

  public void run() {
  }

  public final void render() {
    // Rebuilt on every render, so playerName always matches the letters last drawn.
    playerName ="";
    String l = null;
    char letter;
    this.setForegroundColor(255, 255, 255);
    letter = alphabet[letterIndices[0]];
    letter = Character.toUpperCase(letter);
    l = String.valueOf(letter);
    letterFont.drawString(l, 99, 150);
    playerName = playerName + l;

    letter = alphabet[letterIndices[1]];
    letter = Character.toUpperCase(letter);
    l = String.valueOf(letter);
    letterFont.drawString(l, 108, 150);
    
    playerName = playerName + l;
 
    letter = alphabet[letterIndices[2]];
    letter = Character.toUpperCase(letter);
    l = String.valueOf(letter);
    letterFont.drawString(l, 117, 150);
    playerName = playerName + l;

    // Draws the cursor underline, 6 by 2, at x 100, 110 or 120 for positions 0 to 2.
    this.fillForegroundRect(100 + cursor * 10, 165, 6, 2);
    messageFont.drawString("Your score is " + score, 10, 20);
    this.restoreForegroundColor();
  }

  public void release() {
    letterFont.release();
    messageFont.release();
    
    super.release();
  }

  public void keyPressed(int code) {
    switch (this.getGameAction(code)) {
    // Letter indices stay within 0 to 25 and the cursor within 0 to 2.
    case Canvas.UP:
      if (letterIndices[cursor] < 25) {
        ++letterIndices[cursor];
      }
      break;
    case Canvas.DOWN:
      if (letterIndices[cursor] > 0) {
        --letterIndices[cursor];
      }
      break;
    case Canvas.RIGHT:
      if (cursor < 2) {
        ++cursor;
      }
      break;
    case Canvas.LEFT:
      if (cursor > 0) {
        --cursor;
      }
      break;
    case Canvas.FIRE:
      // saved lets only the first FIRE press store the score; later presses do nothing.
      if (!saved) {
        saved = !saved;
        this.saveScore();

 
      }
    default:
      return;
    }
  }
}
