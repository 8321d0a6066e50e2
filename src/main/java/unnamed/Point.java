/*
 * Holds one integer x,y position used as a path point.
 */
package unnamed;

public final class Point extends Object{
		public int pointX, pointY;
		
		public Point(int pointX, int pointY){
			this.pointX = pointX;
			this.pointY = pointY;
		}
	}
