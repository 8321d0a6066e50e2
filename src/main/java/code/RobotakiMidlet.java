/*
 * Runs the game's screen flow: one Display is handed in turn to the menu, scores, instructions,
 * gameplay and name-entry canvases, and each one is built fresh on every visit. Every screen gets
 * the same two 240 by 320 offscreen images, so only one pair of full-screen buffers exists.
 * Screens call back here to switch. showMain and showTextEntry release the gameplay screen before
 * building the next one. The sound choice travels through soundOn: startMainGame sets it and each
 * new menu receives it.
 */
package code;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen2;
import unnamed.HelpScreen;
import unnamed.InstructionsScreen;
import unnamed.MenuScreen;
import unnamed.NameEntryScreen;

public class RobotakiMidlet extends MIDlet {


    private Display display;
    
    private MenuScreen    menuScreen;
    private HelpScreen     scoresScreen;
    private GameScreen2    gameplayScreen;
    private NameEntryScreen   nameEntryScreen;
    private InstructionsScreen instructionsScreen;    
    
    /**
     * True only for the first menu, which receives it as its splash flag; startApp clears it, so
     * menus rebuilt by showMain skip the splash.
     */
    public  boolean startup =true;
    public  boolean soundOn =true;

    
    // Create the offscreen images
    public Image backBuffer = Image.createImage(240, 320);
    public Image frameBuffer = Image.createImage(240, 320);
    
    
    



    public void startApp() {      

        // startApp can run again after a pause; this null check makes setup and the menu thread
        // happen only on the first call.
        if (display == null) {
            display = Display.getDisplay(this);
            menuScreen = new MenuScreen(this, startup, soundOn,backBuffer,frameBuffer);
            Display.getDisplay(this).setCurrent(menuScreen);
            startup = false;
            menuScreen.startThread();
        }
    }
    
    
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
    
    
    
        
    /**
     * Display.vibrate takes a duration in milliseconds, so number is how long the device vibrates.
     */
    public void vibratePhone(int number)
    {
        Display.getDisplay(this).vibrate(number);
    }
    
    
    public void showMain() 
    {      

        Runtime.getRuntime().freeMemory();
        
        if(gameplayScreen!=null)
        {
            // Releasing the finished game screen and dropping the reference before building the
            // menu lets its resources be collected first.
            gameplayScreen.release();
        }
        
        System.gc();
        gameplayScreen = null;
        

        menuScreen = new MenuScreen(this,startup , soundOn, backBuffer,frameBuffer);
        
        if (menuScreen != null) 
        {
            if (display != null) 
            {
                Display.getDisplay(this).setCurrent(menuScreen);
                menuScreen.startThread();
            }
        }
        
    }
    
    public void showScores() 
    {            
            scoresScreen = new HelpScreen (this,  "/images/menus/bg.png",backBuffer,frameBuffer);
            if (scoresScreen != null) 
            {
                if (display != null) 
                {
                    Display.getDisplay(this).setCurrent(scoresScreen);
                    scoresScreen.startThread();
                }
            }
    
    }
    
    
    
    
    
    
    
     public void showTextEntry(int score) 
    {      

        Runtime.getRuntime().freeMemory();
        
        if(gameplayScreen!=null)
        {
            gameplayScreen.release();
        }
        
        System.gc();
        gameplayScreen = null;
        
        Runtime.getRuntime().freeMemory();


        nameEntryScreen = new NameEntryScreen(this,backBuffer,frameBuffer);
        // Set after construction but before startThread, so the score is in place when the
        // screen's thread begins.
        nameEntryScreen.score=score;
        
        if (nameEntryScreen != null) 
        {
            if (display != null) 
            {
                Display.getDisplay(this).setCurrent(nameEntryScreen);
                nameEntryScreen.startThread();
            }
        }
        
    }
    
     
     public void showInstructions() 
     {            
             instructionsScreen = new InstructionsScreen (this,backBuffer,frameBuffer);
             if (instructionsScreen != null) 
             {
                 if (display != null) 
                 {
                     Display.getDisplay(this).setCurrent(instructionsScreen);
                     instructionsScreen.start();                    
                 }
             }

     }
     
    

     
     
    public void startMainGame(boolean soundOn) {
        // Storing the menu's choice here is what lets showMain pass it to the next menu; the same
        // flag also switches the game's vibration.
        this.soundOn=soundOn;
        gameplayScreen = new  GameScreen2(this,backBuffer,frameBuffer);
        if (gameplayScreen != null) {
            if (display != null) {
                Display.getDisplay(this).setCurrent(gameplayScreen);
                
                gameplayScreen.vibrateEnabled=soundOn;
                
                gameplayScreen.start();
                
            }
        }
    }
    
}
