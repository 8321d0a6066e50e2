/*
 * Tracks a score and a combo counter, and draws the score with a bitmap font.
 */
package unnamed;

public final class ScoreBoard extends Object
{
  public BufferedCanvas view;
  public int combo;
  public BitmapFont font;
  public int score;
    
 
  public ScoreBoard(BufferedCanvas view)
  {
    this.view = view;
    score = 0; 
    combo = 0;
    
    font = new BitmapFont(this.view,
                          "/images/fontimgs/fontstrip.png",
                          10,10);    
  }
  
  public final void addScore(int num)
  {
	  // Penalties of 2 or more reach score only while combo stays positive. With combo 10, a -5
	  // leaves combo 5 and lowers score by 5; with combo 3, combo resets to 0 and score is
	  // unchanged.
	  if(num < -1)//explode
	  {
		  combo += num;
		  if(combo > 0){
			  //the penalty only counts while the combo stays positive
	    	score += num;
		  }
		  else{
			  combo = 0;
		  }
	  }else{
		  combo += num;
		  score += num;
	  }
  }
  
  public final void drawScore(int x, int y)
  {
    font.drawString("Score "+ Integer.toString(score), 
                    x, 
                    y);

  }
}
