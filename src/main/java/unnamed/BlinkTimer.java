/*
 * Holds and draws a three-segment energy bar. Each damage takes 20 from the starting 60, isEmpty
 * reports zero or below, and draw repaints only after reset or damage has marked a change.
 */
package unnamed;

public final class BlinkTimer
{
    
    public BufferedCanvas view;
    public int energy;
    public int x;
    public int y;
    public boolean dirty;
    
    public BlinkTimer( BufferedCanvas view, int x, int y )
    {   
            this.view = view;
            this.energy = 60;
            this.x = x;
            this.y = y;
            this.dirty = true;
    }
    
    
    public final void reset()
    {
        this.energy = 60;
        this.dirty = true;
    }
    
    
    public  final void damage()
    {
        this.energy-=20;
        this.dirty=true;
    }
    
    
    public final boolean isEmpty()
    {
        if(this.energy<=0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    

    
    public final void draw()
    {
        
        if(this.dirty==true)
        {    
            this.view.fillBackgroundRect(this.x,this.y,51,4);
            this.view.setBackgroundColor(255,153,0);
            this.view.drawBackgroundRect(this.x,this.y, 51,4);
            this.view.restoreBackgroundColor();
            this.view.setBackgroundColor(255,200,0);
            
            
            // Draws one 16 by 3 segment for each full 20 of energy, 17 px apart; at energy 40 the
            // segments go at x+1 and x+18, and below 20 none are drawn.
            for(int xx=0; xx < (this.energy/20); xx++)
            {    
                this.view.fillBackgroundRect(this.x+1+(xx*17) ,this.y+1,16,3 );            
            }
            
            this.view.restoreBackgroundColor();
            
            // Clears the flag, so later calls skip drawing until reset or damage sets it again.
            this.dirty=!this.dirty;
        }
    }    
}
