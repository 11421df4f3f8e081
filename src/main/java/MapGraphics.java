/*
 * Wraps a Graphics so game code can draw in map coordinates: fillRect, drawRect and drawImage add
 * the game HUD's current mViewPos to x and y, while fillRectAbsolute, drawString, setClip and the
 * colour calls work in screen coordinates. The screen size is copied from the HUD's view once, at
 * construction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapGraphics {

	private Graphics mGraphics = null;
	private GameHudForm mGameHud = null;
	
	int screenWidth = 0;
	int screenHeight = 0;

	public MapGraphics(Graphics g, GameHudForm gameHudForm) {
		mGraphics = g;
		mGameHud = gameHudForm;
		
		// With no view the screen size stays 0 by 0.
		if(mGameHud.mView != null) {
			screenWidth = mGameHud.mView.width();
			screenHeight = mGameHud.mView.height();			
		}
	}
	
	public void setClip(int x, int y, int width, int height) {
		mGraphics.setClip(x,y,width,height);
	}

	public int getColor() {
		return mGraphics.getColor();
	}
	
	public void setColor(int RGB){
		mGraphics.setColor(RGB);
	}
	
	public void setColor(int red, int green, int blue) {
		mGraphics.setColor(red,green,blue);
	}
	
	public void fillRectAbsolute(int x, int y, int width, int height) {
		mGraphics.fillRect(x,y,width,height);
	}

	/**
	 * Fills a rectangle offset by the view position.
	 */
	public void fillRect(int x, int y, int width, int height) {		
		// mViewPos is read on every call, so moving the view shifts later drawing; x 10 with a
		// view x of 40 fills from screen x 50. Width and height are not offset.
		mGraphics.fillRect((int)(x + mGameHud.mViewPos.x),
				   	       (int)(y + mGameHud.mViewPos.y),
				   	       width,
				   	       height);
	}
	
	/**
	 * Draws a rectangle offset by the view position.
	 */
	public void drawRect(int x, int y, int width, int height) {
		mGraphics.drawRect((int)(x + mGameHud.mViewPos.x),
						   (int)(y + mGameHud.mViewPos.y),
						   width,
						   height);
	}
	
	/**
	 * Draws an image offset by the view position.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		mGraphics.drawImage(img,
				   	        (int)(x + mGameHud.mViewPos.x),
				   	        (int)(y + mGameHud.mViewPos.y),
				   	        anchor);		
	}

	/**
	 * Draws a string at absolute screen coordinates.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		mGraphics.drawString(str, x, y, anchor);
	}
	
	
}
