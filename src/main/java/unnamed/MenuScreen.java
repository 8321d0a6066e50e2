/*
 * Runs the main menu on its own thread. startThread launches run, which first loads every image,
 * showing the splash for 1.5 s when asked, then builds the five-entry menu and redraws it about
 * every 25 ms until stopped is set. keyPressed runs on the UI thread and moves the selection. For
 * every entry but sound it sets stopped before asking the midlet for the next screen or to exit,
 * so the loop ends and release frees the menu's images. loading and stopped are volatile because
 * both threads use them.
 */
package unnamed;

import code.RobotakiMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

final public class MenuScreen extends BufferedCanvas implements Runnable {

    // menu update thread
    public Thread thread;
    public volatile boolean stopped = false;
    public boolean showSplash;
    public volatile boolean loading;
    /* main menu components - start, high scores, instructions, sound, exit */
    public ShooterRow menu;
    /* buttons that are selectable on the main menu */
    public BlinkingImage startButton;
    public BlinkingImage scoresButton;
    public BlinkingImage exitButton;
    public BlinkingImage instructionsButton;
    public BlinkingImage soundButton;
    public Image buttonFrameOn;
    public Image buttonFrameOff;
    public Image[] buttonFrames = new Image[2];
    public Image pointerImage;
    public Image pointerImage2;
    public Image pointerImage3;
    // The midlet this canvas belongs to
    public RobotakiMidlet midlet;
    public Image splashImage;
    public Image backgroundImage2;
    public boolean soundEnabled;

    public MenuScreen(RobotakiMidlet midlet, boolean showSplash, boolean sound,Image backBuffer,Image frameBuffer) {


        super(backBuffer,frameBuffer);

        try {
            Thread.sleep(200L);
        } catch (InterruptedException ie) {
        }
        this.midlet = midlet;
        this.showSplash = showSplash;
        // Key input is ignored until loadImages has built the menu.
        this.loading = true;
        this.soundEnabled=sound;
    }

    private void loadImages() {
        try {
            
          
            
            // The splash is drawn, shown at once and held for 1.5 s on the menu thread; key
            // presses during it are dropped because loading is still true.
            if (showSplash) // display splash screen
            {
                this.splashImage = Image.createImage("/images/main/startup.png");
                this.drawImageOnForeground(this.splashImage, 0, 0);
                this.repaint();
                
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                }
                
            }
            
            this.textBuffer=new StringBuffer("/images/menus/btn6.png");
            this.buttonFrameOff = Image.createImage(this.textBuffer.toString());
            this.textBuffer=new StringBuffer("/images/menus/btn5.png");
            this.buttonFrameOn = Image.createImage(this.textBuffer.toString());

            // The same two-slot array is refilled for each button before its BlinkingImage is
            // built from it.
            this.buttonFrames[0] = this.buttonFrameOff;
            this.buttonFrames[1] = this.buttonFrameOn;
            this.startButton = new BlinkingImage(this, buttonFrames);

            
            
            this.textBuffer=new StringBuffer("/images/menus/btn3.png");
            this.buttonFrameOff = Image.createImage(this.textBuffer.toString());
            this.textBuffer=new StringBuffer("/images/menus/btn4.png");
            this.buttonFrameOn = Image.createImage(textBuffer.toString());

            this.buttonFrames[0] = this.buttonFrameOff;
            this.buttonFrames[1] = this.buttonFrameOn;
            this.scoresButton = new BlinkingImage(this, buttonFrames);

            
            
            
            this.textBuffer=new StringBuffer("/images/menus/btn2.png");
            this.buttonFrameOff = Image.createImage(this.textBuffer.toString());
            this.textBuffer=new StringBuffer("/images/menus/btn1.png");
            this.buttonFrameOn = Image.createImage(this.textBuffer.toString());

            this.buttonFrames[0] = this.buttonFrameOff;
            this.buttonFrames[1] = this.buttonFrameOn;
            this.exitButton = new BlinkingImage(this, buttonFrames);            
            
            
            
            // Both frames of the instructions button come from the same image, so its two states
            // look alike.
            this.textBuffer=new StringBuffer("/images/menus/instructionsbtn.png");
            this.buttonFrameOff = Image.createImage(this.textBuffer.toString());
            this.textBuffer=new StringBuffer("/images/menus/instructionsbtn.png");
            this.buttonFrameOn = Image.createImage(this.textBuffer.toString());

            this.buttonFrames[0] = this.buttonFrameOff;
            this.buttonFrames[1] = this.buttonFrameOn;
            this.instructionsButton = new BlinkingImage(this, buttonFrames);

            
            
            this.textBuffer=new StringBuffer("/images/menus/soundoff.png");
            this.buttonFrameOff = Image.createImage(this.textBuffer.toString());
            this.textBuffer=new StringBuffer("/images/menus/soundon.png");
            this.buttonFrameOn = Image.createImage(this.textBuffer.toString());

            this.buttonFrames[0] = this.buttonFrameOff;
            this.buttonFrames[1] = this.buttonFrameOn;
            this.soundButton = new BlinkingImage(this, buttonFrames);            
            this.soundButton.enableAlternate();
            
            
            

            this.textBuffer=new StringBuffer("/images/menus/bg.png");
            this.backgroundImage2 = Image.createImage(this.textBuffer.toString());
            
            
            
            this.textBuffer=new StringBuffer("/images/menus/pointer.png");
            this.pointerImage = Image.createImage(this.textBuffer.toString());
            this.textBuffer=new StringBuffer("/images/menus/pointer2.png");
            this.pointerImage2 = Image.createImage(this.textBuffer.toString());            
            this.textBuffer=new StringBuffer("/images/menus/pointer3.png");
            this.pointerImage3 = Image.createImage(this.textBuffer.toString());                
         

            
        } catch (IOException ie) {
        }
        
        // An IOException above skips the remaining loads, but the menu is still built here, with
        // null for any image not yet loaded.
        this.menu = new ShooterRow(this, this.backgroundImage2, this.pointerImage,this.pointerImage2,this.pointerImage3);
        // Insertion order fixes the indices keyPressed tests: 0 start, 1 scores, 2 instructions, 3
        // sound, 4 exit.
        this.menu.addShooter(this.startButton);
        this.menu.addShooter(this.scoresButton);        
        this.menu.addShooter(this.instructionsButton);        
        this.menu.addShooter(this.soundButton);
        this.menu.addShooter(this.exitButton);
        
        

        this.menu.highlightFirst();
        
       // With sound off, entry 3 is activated once, the same step keyPressed takes on each sound
       // toggle, so the button starts in step with soundEnabled.
       if(!soundEnabled)this.menu.activateAt(3);
       // Cleared only after menu exists, since keyPressed dereferences it.
       loading = false;


    }

    /**
     * Builds the thread only once and then calls start on it, so call this once per menu; Java
     * rejects a second start of the same Thread with IllegalThreadStateException.
     */
    public final void startThread() {
        if (this.thread == null) {
            this.thread = new Thread(this);
        }

        this.stopped = false;
        this.thread.start();
    }

    public synchronized final void run() {
        long t1;
        long t2;
        try {

            // Images load on the menu thread, so the file reads and the splash delay do not block
            // the UI thread.
            loadImages();


            // Loops while this thread is the one stored in thread and stopped is still false.
            while (Thread.currentThread() == this.thread) 
            {
                if (this.stopped) 
                {
                    break;
                }

                t1 = System.currentTimeMillis();

                
                this.menu.drawShooters();

 
                System.gc();


                this.repaint();

                // Pads each frame to 25 ms: a frame drawn in 10 ms sleeps 15 ms, and one taking 25
                // ms or more does not sleep, which caps the loop near 40 frames a second.
                t2 = (System.currentTimeMillis() - t1);

                if (t2 < 25) 
                {
                    try 
                    {
                        Thread.sleep(25 - t2);
                    } 
                    catch (InterruptedException e) 
                    {
                        
                    }
                }
            }

        } 
         catch (OutOfMemoryError oome) 
         {
                // Running out of memory, or any other exception while loading or drawing, closes
                // the application.
                this.midlet.notifyDestroyed();
        }
       catch (Exception e) 
       {
                midlet.notifyDestroyed();
        }

        // Reached after a normal stop as well as after either catch, so the menu's images are
        // freed whenever the loop ends.
        this.release();
        
    }

    /**
     * Calls menu.release, drops the pointer, splash and background images, then calls
     * super.release and requests a collection so the next screen has the heap.
     */
    public final void release() {

        this.menu.release();
         
        this.pointerImage = null;
        this.pointerImage2 = null;
        this.pointerImage3 = null;
        this.splashImage = null;
        this.backgroundImage2 = null;
        
        
        super.release();
        
        System.gc();
  
        
        
        Runtime.getRuntime().freeMemory();

        
        System.out.println("Menu cleanedup!");
    }

    /**
     * Called when a key on the device is pressed.
     */
    public final void keyPressed(int keyCode) {
        if (loading) {
            return;
        }

        switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
                this.menu.selectPrevious();
                break;
            case Canvas.DOWN:
                this.menu.selectNext();
                break;
            case Canvas.FIRE:

                 // Setting stopped before the midlet switches screens lets run leave its loop and
                 // release this menu.
                 if (this.menu.selectedIndex == 0) 
                {
                    System.out.println("Start");

                    this.stopped = true;
                    // Passes the local sound flag; this is the only path by which a toggle reaches
                    // the midlet's soundOn.
                    midlet.startMainGame(soundEnabled);                                 
                }
                 
                 else if (this.menu.selectedIndex == 1) 
                    {
                         this.stopped = true;
                         System.out.println("High scores");
                        midlet.showScores();
                          
                    }
                 else if (this.menu.selectedIndex == 2) 
                    {
                         this.stopped = true;
                         System.out.println("Instructions");
                        midlet.showInstructions();
                          
                    }               
                       
                // toggles the sound button and the sound setting
                else if (this.menu.selectedIndex == 3) 
                {                    
                    // The menu keeps running, and each press flips the button state and
                    // soundEnabled together.
                    this.menu.activateSelected();
                    soundEnabled=!soundEnabled;
                    System.out.println("Sound!");
                  
                }   
                
                 
                else if (this.menu.selectedIndex == 4) 
                {
                    System.out.println("Exit");
                    this.stopped = true;                    
                    
                    // notifyDestroyed ends the MIDlet without destroyApp being called.
                    midlet.notifyDestroyed();
                    
                }
                         
        }
    }
}
