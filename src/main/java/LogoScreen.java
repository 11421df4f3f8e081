/*
 * Plays a sequence of splash logos and then a short loading bar. AddLogo queues an image path with
 * a duration, and each Draw adds the elapsed milliseconds and moves to the next logo once the
 * duration is passed or a touch has set mSkip. After the last logo it keeps that logo on screen,
 * draws the loading dialog with a bar revealed over 570 ms, then sets mFinished for Finished to
 * report.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen implements FieldrunnersScreen {

	Vector mFilenames;
	Vector mDurationsMillis;
	int mCurrentIndex = 0;
	Image mCurrentLogo = null;
	Image mLoadingBar = null;
	Image mLoadingBar2 = null;
	Font mTextFont;
	Image mLoadingImage = null;
	boolean shouldShowLoadingBarNow = false;
	boolean mFinished = false;
	boolean mShowFirstBarImage = false;
	long loadingBarStartTime = 0;

	/**
	 * -1 marks the first Draw, which counts as time 0 so the first logo is drawn at once.
	 */
	long mElapsedTime = -1;
	
	private boolean mSkip = false; 
	
	// Loading bar wait time
	private long waitTime = 500;
	private long startWaitTime = 0;
	private boolean doneWaiting = false;

	public LogoScreen() {
		mFilenames = new Vector();
		mDurationsMillis = new Vector();

		mTextFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_LARGE);
	}

	public void AddLogo(String filename, int seconds) {
		mFilenames.addElement(filename);
		// Stored in milliseconds; seconds * 1000 is an int product before boxing.
		mDurationsMillis.addElement(new Long(seconds * 1000));
	}
	
	/* (non-Javadoc)
	 * @see FieldrunnersScreen#Draw(javax.microedition.lcdui.Graphics, long)
	 */
	public void Draw(Graphics g, long elapsedTime) {
		if (g == null) {
			return;
		}
		
		if((mFilenames == null) || (mDurationsMillis == null)) {
			return;
		}
		
		if((mFilenames.size() == 0) || (mDurationsMillis.size() == 0)) {
			return;
		}
		
		if(mElapsedTime == -1) {
			mElapsedTime = 0;
		} else {
			mElapsedTime += elapsedTime;
		}

		// Elapsed time resets to 0 on each switch, which is what makes the next block draw the new
		// logo.
		if(mSkip || (mElapsedTime > ((Long)mDurationsMillis.elementAt(mCurrentIndex)))) {
			mSkip = false;
			mElapsedTime = 0;
			mCurrentIndex += 1;
			// Moving past the last logo steps the index back, so that logo stays drawable, and
			// starts the loading bar.
			if(mCurrentIndex == mDurationsMillis.size()) {
				
				shouldShowLoadingBarNow = true;
				mCurrentIndex -= 1;

				// Set only while zero, so a further skip during the bar doesn't restart it.
				if (loadingBarStartTime == 0)
					loadingBarStartTime = System.currentTimeMillis();
				
			}
		}
		
		// Drawing happens when mElapsedTime is 0, as on the first call and right after a switch,
		// and on every frame of the loading bar.
		if(mElapsedTime == 0 || shouldShowLoadingBarNow) {
			if(mCurrentIndex < mFilenames.size()) {
				
				try {
					g.setColor(0,0,0);
					g.fillRect(0,0,Fieldrunners.mCanvas.getWidth(),Fieldrunners.mCanvas.getHeight());
			
					String filename = (String)mFilenames.elementAt(mCurrentIndex);

					if (filename != null) {
						// The loading bar frames redraw the last logo without reading it again.
						if (mElapsedTime == 0) mCurrentLogo = Image.createImage(filename);
				
						if (mCurrentLogo != null) {
							// Dynamically center the area.
							int x = (Fieldrunners.mCanvas.getWidth()  - mCurrentLogo.getWidth()) / 2;
							int y = (Fieldrunners.mCanvas.getHeight() - mCurrentLogo.getHeight()) / 2;
							
							g.drawImage(mCurrentLogo,x, y, 0);
						}
					}
					
					// The three loading images are read once and kept.
					if (mLoadingImage == null) {
						mLoadingBar = Image.createImage("/UserInterface/loading_bar.png");
						mLoadingBar2 = Image.createImage("/UserInterface/loading_bar2.png");									
						mLoadingImage = Image.createImage("/UserInterface/loading_dialog.png");
					}																			
				} catch(Exception e) {
				    e.printStackTrace();
				}
				
				if(shouldShowLoadingBarNow) {
					int x = (Fieldrunners.mCanvas.getWidth()  - mLoadingImage.getWidth()) / 2;
					int y = (Fieldrunners.mCanvas.getHeight()  - mLoadingImage.getHeight()) / 2;
					/*
					 *   Draw the loading bar art
					 */
					
				    g.drawImage(mLoadingImage, x, y, 0 );
				    
				    // The clip is 10 px high and grows with time since loadingBarStartTime by
				    // 150 * elapsed / 570; 285 ms gives 75.
				    g.setClip(x +25, y +17, (int)(((float)150 * ((float)(System.currentTimeMillis() - loadingBarStartTime))/570)), 10);
				    				    
			        // Alternates the two bar images on successive frames, each drawn through the
			        // clip so only the revealed part shows.
			        if(mShowFirstBarImage) {
			        	g.drawImage( mLoadingBar, x, y, 0 );	
						mShowFirstBarImage = false;
			        } else {
						g.drawImage(mLoadingBar2, x, y, 0 );
						mShowFirstBarImage = true;
				    }
			        
			        g.setClip(0,0,Can.VIEW_X,Can.VIEW_Y);
				}
				
				if(loadingBarStartTime != 0) {
					// After 570 ms the clip has reached its full 150 px and the screen is done;
					// nothing in this class clears mFinished again.
					if(System.currentTimeMillis() - loadingBarStartTime > 570 )
					{
						shouldShowLoadingBarNow= false;
						loadingBarStartTime = 0;
						mFinished = true;
					} 
				}
					
			}
		}
		
		return;
	}


	/* (non-Javadoc)
	 * @see FieldrunnersScreen#Finished()
	 */
	public boolean Finished() {
		return mFinished;
	}

	/* (non-Javadoc)
	 * @see FieldrunnersScreen#pointerDragged(int, int)
	 */
	public void pointerDragged(int x, int y) {

	}

	/* (non-Javadoc)
	 * @see FieldrunnersScreen#pointerPressed(int, int)
	 */
	public void pointerPressed(int x, int y) {
		// Takes effect on the next Draw; on the last logo it starts the loading bar.
		mSkip = true;
	}

	/* (non-Javadoc)
	 * @see FieldrunnersScreen#pointerReleased(int, int)
	 */
	public void pointerReleased(int x, int y) {

	}

}
