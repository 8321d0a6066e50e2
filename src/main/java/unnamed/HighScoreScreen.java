/*
 * A double-buffered canvas screen that reads the stored scores through ScoreDatabase when it is
 * built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class HighScoreScreen extends BufferedCanvas implements Runnable {

    public ScoreDatabase scoreDb;
    public Vector scores;
    public Image decorImage;
    public volatile boolean running = false;
    public Thread thread;

    public HighScoreScreen(Image fore, Image back) {
        super(fore, back);
        scores = new Vector(10);
        scoreDb = new ScoreDatabase("robotaki_score_db");
        this.loadScores();
    }

    /**
     * open, loadScores and close run in that order; scores then refers to the database's own list,
     * replacing the empty Vector made in the constructor.
     */
    public final void loadScores() {
        scoreDb.open();
        scoreDb.loadScores();
        scoreDb.close();
        scores = scoreDb.scores;
    }

    public final void startThread() {
        // thread is set only here and never cleared, so at most one thread starts.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void run() {
    }
}
