import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen implements FieldrunnersScreen {
	FieldrunnersCanvas mCanvas = null;
	UserInterface mUserInterface = null;
	
	CGSize mScreenDimensions;
	
	boolean mFinished = false;
	Map mMap = null;
	
	String mString = "Nothing found yet";
	
	boolean mIsInLandscapeMode;
	/**
	 * <code>mLoadPostBootstrap</code>: whether or not the app is loading
	 * for the first time after the bootstrap screen. This is to load 
	 * the next set of resources. 
	 */
	boolean mLoadPostBootstrap;
	
		
	public boolean mAlive = true;
	
	public Image mSoftLeft = null;
	public Image mSoftRight = null;
	public Point mSoftLeftPos;
	public Point mSoftRightPos;

	public Image mBackground = null;
	public Image mSelector = null;
	
	// loading bar
	public Image mLoadingBar = null;
	public Image mLoadingBar2 = null;
	public Image mLoadingImage = null;

	
	static final float kTargetRenderFPS = 15.0f;
	static final float kTargetPhysicsFPS = 15.0f;
	
	// Render times.
	static final float kFixedRenderElapsedTime = 1.0f / kTargetRenderFPS;
	static final float kFixedPhysicsElapsedTime = 1.0f / kTargetPhysicsFPS;

	
	
	public MapScreen(FieldrunnersCanvas caller, Fieldrunners parent) {
		mCanvas = caller;
		mAlive = true;
		
		int width = mCanvas.getWidth();
		int height = mCanvas.getHeight();
		mIsInLandscapeMode = true;
		
		mScreenDimensions = new CGSize();
		mScreenDimensions.width = width;
		mScreenDimensions.height = height;
		
		//TODO: set this dynamically
		mSoftLeftPos = new Point(30, 288);
		mSoftRightPos = new Point(206, 288);
		
		try {
			mSoftLeft = Image.createImage("/UserInterface/map_selection_softleft.png");
			mSoftRight = Image.createImage("/UserInterface/map_selection_softright.png");
			
			mBackground = Image.createImage("/UserInterface/menu_bckgd.png");
			
			mSelector = Image.createImage("/UserInterface/button_selection_text.png");
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		mLoadPostBootstrap = true;
		try {
			// load the user interface
			mUserInterface = new UserInterface(this);
			
			mMap = new Map(this, parent);
				
			Map.loadCommonResources();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			mLoadingBar 	= Image.createImage("/UserInterface/loading_bar.png");
			mLoadingBar2 	= Image.createImage("/UserInterface/loading_bar2.png");
			mLoadingImage 	= Image.createImage("/UserInterface/loading_dialog.png");
		} catch(Exception e) {
			// nothing todo
		}
		
		System.gc();
		
		mMap.unpauseGame();
	
	}
	
	/* (non-Javadoc)
	 * @see FieldrunnersScreen#Draw(javax.microedition.lcdui.Graphics, long)
	 */
	public void Draw(Graphics g, long elapsedTime) {
		try {
			g.setGrayScale(255);
			// Converts milliseconds to seconds: 40 becomes 0.04.
			updateView( g, elapsedTime / 1000.0f );
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	synchronized void updateView(Graphics g, float elapsedTime) {
		if(mAlive) {
			
			// Sleep until it's time to render again.
			if(elapsedTime < kFixedRenderElapsedTime){
				try {
					Thread.sleep((long)((kFixedRenderElapsedTime-elapsedTime) * 1000));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			updateWithElapsedTime( elapsedTime );
			
			mUserInterface.renderWithElapsedTime(g, elapsedTime);
		}
	}
	
	void updateWithElapsedTime(float elapsedTime)
	{					
		// Runs on the first update only; the flag is cleared even if switching forms threw.
		if (mLoadPostBootstrap) {
			try {
				// New asks for the sound setting, On and Off set sound on or off and go to the title
				// screen; other values switch no form.
				switch(Settings.GetSoundSetting()) {
					case Settings.kSoundSetting_New:
						// they havn't picked the sound settings
						// display the other form asking them
						mUserInterface.switchToBackgroundFormWithName(UserInterface.kSoundOptionsFormNameID);
						break;
					case Settings.kSoundSetting_On:
						// sound was already on, 
						// display the regular screen
						// set sound on
						SoundPlayer.gSoundEnabled = true;
						mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
						break;
					case Settings.kSoundSetting_Off:
						// sound was already off
						// set sound off
						// display the regular screen
						SoundPlayer.gSoundEnabled = false;
						mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			// The bootstrap form is unloaded after the next form is chosen.
			mUserInterface.unloadFormWithName(UserInterface.kBootstrapFormName);
			mLoadPostBootstrap = false;
		}
	
		mUserInterface.updateWithElapsedTime(elapsedTime);
	}
			
	/* (non-Javadoc)
	 * @see FieldrunnersScreen#Finished()
	 */
	public boolean Finished() {
		// This screen never reports finished.
		return false;
	}

	/* (non-Javadoc)
	 * @see FieldrunnersScreen#pointerPressed(int, int)
	 */
	public synchronized void pointerPressed(int x, int y) {
		// Touches are forwarded unchanged as points to the user interface.
		mUserInterface.touchStart(new Point(x, y));
	}
	
	/**
	 * Returns 0 while no canvas is set.
	 */
	public int width() {
		if (mCanvas != null) {
			return mCanvas.getWidth();
		}
		return 0;
	}
	
	public int height() {
		if (mCanvas != null) {
			return mCanvas.getHeight();
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see FieldrunnersScreen#pointerDragged(int, int)
	 */
	public synchronized void pointerDragged(int x, int y) {
		mUserInterface.touchDrag(new Point(x, y));
	}

	/* (non-Javadoc)
	 * @see FieldrunnersScreen#pointerReleased(int, int)
	 */
	public synchronized void pointerReleased(int x, int y) {
		mUserInterface.touchEnd(new Point(x, y));
	}

}
