/*
 * Tracks and draws hits in four chambers: 0 top-left, 1 bottom-left, 2 top-right and 3
 * bottom-right. addHit records up to three values per chamber, and hasHits arms a flash timer for
 * any chamber that holds hits. Each drawAll shows one to three blobs per chamber from its hit
 * count and drains one hit once both timers allow. It then draws the chamber frames and moves the
 * four halos. reset zeroes the counts and timers.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Scoring {

    public boolean finished[];
    public BufferedCanvas view;
    public Image chamberImages[];
    public Image blobImage;
    public Image blobImage2;
    public int hitCounts[];
    public int idleTimers[];
    public int flashTimers[];
    public int hitValues[][];
    /**
     * Indices 0 and 1 sit on the left at x 1 and indices 2 and 3 on the right at x 213; moveBlobs
     * changes only the y values.
     */
    public  int[] blobX={1, 1, 213, 213};
    public  int[] blobY={50, 205, 88, 169};
    /**
     * Each halo moves one pixel per moveBlobs call, and the sign flips at the ends of its range.
     */
    public  int[] blobStep={1,1,1,1};

    
    public Scoring(BufferedCanvas view) {
        this.chamberImages = new Image[3];
        this.view = view;
        this.finished = new boolean[4];
        this.hitCounts = new int[4];
        this.idleTimers = new int[4];
        this.flashTimers = new int[4];
        this.hitValues = new int[4][3];
        
        try {
            this.chamberImages[0] = Image.createImage("/images/npc/chamber_left.png");
            this.chamberImages[1] = Image.createImage("/images/npc/chamber_right.png");
            this.chamberImages[2] = Image.createImage("/images/npc/chamber_halo.png");
            this.blobImage=Image.createImage("/images/npc/blob.png");
            this.blobImage2=Image.createImage("/images/npc/blob2.png");
 
        } catch (IOException ie) {
        }
        
        for (int i = 0; i < 4; i++) {
            hitCounts[i] = 0;
            finished[i] = false;
            idleTimers[i] = 0;
            flashTimers[i] = 0;
        }
    }

    public final void releaseImages() {
        chamberImages[0] = null;
        chamberImages[1] = null;
        chamberImages[2] = null;
        blobImage=null;
        blobImage2=null;
 

    }

    public final boolean isFinished(int pos) {
       
            return this.finished[pos];
 
    }

    public final void reset() {
        for (int i = 0; i < 4; i++) {
            hitCounts[i] = 0;
            finished[i] = false;
            idleTimers[i] = 0;
            flashTimers[i] = 0;
        }
    }

    /**
     * A chamber holds at most three values; a hit arriving when it already has three marks it
     * finished and stores nothing. Each stored hit resets the idle timer to 0, so drawAll waits
     * one call before it can drain.
     */
    public final void addHit(int chamber, int value) {

        if(hitCounts[chamber]>=3){
        	finished[chamber]=true;
        	return ;
        }
        
       
			
			
        hitValues[chamber][hitCounts[chamber]] = value;
        hitCounts[chamber]++;
        idleTimers[chamber] = 0;
        
		
		
	}

    /**
     * Besides answering, arms the flash timer at 10 for a chamber with hits, which is what lets a
     * later drawAll remove one hit.
     */
    public final boolean hasHits(int chamber) {
      if(hitCounts[chamber]> 0)
      {
        flashTimers[chamber] = 10;
        return true;
      }else{
          return false;
      }
        
    }

    /**
     * The bounds are tested with equality, so each start value must lie inside its range and the
     * step must stay 1. Halo 0 runs from 50 up to 90 and back. Halo 2 starts at 88, reaches 90 two
     * calls later and turns. Halos 1 and 3 use 169 to 209.
     */
    private void moveBlobs(){
        
       blobY[0]=blobY[0]+blobStep[0];
       
       if(blobY[0]==90){
           blobStep[0]=-1;

       } else if(blobY[0]==50){
           blobStep[0]=1;
       }
       
       blobY[2]=blobY[2]+blobStep[2];
       
       if(blobY[2]==90){
           blobStep[2]=-1;

       } else if(blobY[2]==50){
           blobStep[2]=1;
       }
       
       blobY[1]=blobY[1]+blobStep[1];       
       if(blobY[1]==209){
           blobStep[1]=-1;

       } else if(blobY[1]==169){
           blobStep[1]=1;
       }
       
       blobY[3]=blobY[3]+blobStep[3];       
       if(blobY[3]==209){
           blobStep[3]=-1;

       } else if(blobY[3]==169){
           blobStep[3]=1;
       }     
       
        view.drawImageOnForeground(chamberImages[2], blobX[0], blobY[0]);
        view.drawImageOnForeground(chamberImages[2], blobX[1], blobY[1]);
       
        view.drawImageOnForeground(chamberImages[2], blobX[2], blobY[2]);
        view.drawImageOnForeground(chamberImages[2], blobX[3], blobY[3]);
	}


    public final void drawAll() {
        
       int xs[] = {4, 4, 216, 216};
       int ys[] = {50, 169, 50, 169};
        for (int i = 0; i < 4; i++) {
            // The hit count picks the blobs drawn: one at y+41; two at y+41 and y+25; three at
            // y+9, y+24 and y+41. Counts of 0 or above 3 draw none. Chambers 0 and 2 use
            // blobImage, and 1 and 3 use blobImage2.
            switch( this.hitCounts[i] )
            {
                case 1:
                    
                   // Drain rule shared by all three cases: the first call after a hit raises the
                   // idle timer to 10, and once it is 10 a pending flash is cleared and one hit
                   // removed. Example: two hits, then hasHits, then drawAll twice leaves one hit.
                   if (idleTimers[i] < 10 ) {
                        idleTimers[i] = 10;
                    } else {
                        if (flashTimers[i] > 0) {
                            flashTimers[i] = 0;
                            
                            if (flashTimers[i] == 0 && hitCounts[i] >= 0) {
                    
                                 hitCounts[i]--;
                                    
                                   
                            }
                        }
                    }
  
   
 
                   
                   if((i==0) ||(i==2)){
                      
                       view.drawImageOnForeground(blobImage, xs[i], ys[i]+41);  
                   	 
                   	}else{
                   		view.drawImageOnForeground(blobImage2, xs[i], ys[i]+41);  
                  
					}
                   

                    break;

                case 2:

                   // Here the drain falls between the two draws, so both blobs still show on the
                   // call that removes a hit.
                   if((i==0) ||(i==2)){
 			  view.drawImageOnForeground(blobImage, xs[i], ys[i]+41);  
                   	}else{
                   		view.drawImageOnForeground(blobImage2, xs[i], ys[i]+41);  
                  
				}                       
                   
                   if (idleTimers[i] < 10 ) {
                        idleTimers[i] = 10;
                    } else {
                        if (flashTimers[i] > 0) {
                            flashTimers[i] = 0;
                            
                            if (flashTimers[i] == 0 && hitCounts[i] >= 0) {
                    
                                 hitCounts[i]--;
                                    
                                   
                            }
                        }
                    }
    
                   if((i==0) ||(i==2)){
                      
                       view.drawImageOnForeground(blobImage, xs[i], ys[i]+25);  
                   	 
                   	}else{
                   		view.drawImageOnForeground(blobImage2, xs[i], ys[i]+25);  
                  
					}
                   
           
                    break;




                case 3:
                    if (idleTimers[i] < 10 ) {
                        idleTimers[i] = 10;
                    } else if (flashTimers[i] > 0) {
                            flashTimers[i] = 0;
                            
                            if (flashTimers[i] == 0 && hitCounts[i] >= 0) {
                    
                                 hitCounts[i]--;
                                    
                                   
                            }
                        
                    }
                

				   if((i==0) ||(i==2)){
					    
					   view.drawImageOnForeground(blobImage, xs[i], ys[i]+9);  
					 
				   	}else{
					   view.drawImageOnForeground(blobImage2, xs[i], ys[i]+9);  
				       
					}   
                   
				   if((i==0) ||(i==2)){
					      
					   view.drawImageOnForeground(blobImage, xs[i], ys[i]+24);  
					 
				   	}else{
					   view.drawImageOnForeground(blobImage2, xs[i], ys[i]+24);  
				       
					}   

				   if((i==0) ||(i==2)){
					      
					   view.drawImageOnForeground(blobImage, xs[i], ys[i]+41);  
					 
				   	}else{
					   view.drawImageOnForeground(blobImage2, xs[i], ys[i]+41);  
				       
					}   
                                                                
               
                    break;
                    
            }

        }

        // Frames are drawn after the blobs, so they cover any overlapping blob pixels; the top
        // frames sit at y 50 and the bottom ones at y 170.
        view.drawImageOnForeground(chamberImages[0], 2, 50);
        view.drawImageOnForeground(chamberImages[0], 2, 170);
        view.drawImageOnForeground(chamberImages[1], 215, 50);
        view.drawImageOnForeground(chamberImages[1], 215, 170);

        moveBlobs();
        
    }
}
