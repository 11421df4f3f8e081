/*
 * Form shown while a map loads: on update it loads the map file through the map, switches the
 * background form to the regular or extended game HUD, resets the map and then either restores a
 * saved game or starts a new one. onFormOpen must run first to find the overlays named LoadingBar
 * and LoadingBar2, since renderWithElapsedTime dereferences both while drawing the form's image
 * and one of the bars at screen centre.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingForm extends Form {
	
	Thread mLoadMapThread = null;
	Overlay mLoadingBarOverlay = null;
	Overlay mLoadingBarOverlay2 = null;
	
	
	
	float mCurrentLoadingProgress;
	float mTargetLoadingProgress;
	/**
	 * Kept in (0, 1] by renderWithElapsedTime.
	 */
	float mLoadingBarScrollAnimation = 0.0f;
	
	boolean mIsMapDefinitionLocal;
	
	public static final float kLoadingBarUpdateSpeed = 0.5f;
	public static final float kLoadingBarAnimationSpeed = 0.1f;
	
	
	
	public LoadingForm()
	{
		mCurrentLoadingProgress = 0.0f;
		mTargetLoadingProgress = 0.0f;
		mIsMapDefinitionLocal = true;
	}
	
	
	
	public void initFromFile(String filename, MapScreen view, UserInterface ui, String name)
	{	
		super.initFromFile(filename, view, ui, name);

	}
	
	public void loadMapWithFilename(String filename)
	{
		loadMap();
	}
	
	public void loadMap()
	{
		if (0 == 0)
		{
			mIsMapDefinitionLocal = true;
			mView.mMap.loadFromFile(mView.mMap.mFilename, this);
			
		}
	
		
	}
	
	public void onFormOpen()
	{
		for (int i = 0; i < mOverlayList.size(); ++i)
		{
			Overlay overlay = (Overlay)mOverlayList.elementAt(i);
			
			if (overlay.mName.compareTo("LoadingBar") == 0)
			{
				mLoadingBarOverlay = overlay;
				mLoadingBarOverlay.mIsHidden = true;
			}
			if (overlay.mName.compareTo("LoadingBar2") == 0)
			{
				mLoadingBarOverlay2 = overlay;
				mLoadingBarOverlay2.mIsHidden = true;
			}
		}
	}
	
	public void renderWithElapsedTime(Graphics gr, float elapsedTime) {
		// Scrolls down by elapsed time times 0.1 and wraps by adding 1: at 0.05 with an elapsed
		// time of 1 it goes to -0.05, then 0.95.
		mLoadingBarScrollAnimation = mLoadingBarScrollAnimation - elapsedTime * kLoadingBarAnimationSpeed;
		while (mLoadingBarScrollAnimation <= 0) {
			mLoadingBarScrollAnimation = mLoadingBarScrollAnimation + 1;
		}

		// The images are drawn centred on the screen's centre.
		int x = Fieldrunners.mCanvas.getWidth() / 2;
		int y = Fieldrunners.mCanvas.getHeight() / 2;
		
		if (mTextureImage != null) {
			gr.setColor(0, 0, 0);
			gr.setGrayScale(255);
			gr.drawImage(mTextureImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		// alternate between the two loading bar images on each frame
		if (mLoadingBarOverlay.mIsHidden == true)
		{
			// Bar 1 is drawn and marked shown when its image exists; the next frame takes the
			// other branch, draws bar 2 and hides bar 1 again, so the two alternate. If bar 1 has
			// no image it stays hidden and neither bar is drawn.
			if (mLoadingBarOverlay.mTextureImage != null)
			{
				mLoadingBarOverlay.mIsHidden = false;
				gr.drawImage(mLoadingBarOverlay.mTextureImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		else
		{
			if (mLoadingBarOverlay2.mTextureImage != null)
			{
				mLoadingBarOverlay2.mIsHidden = false;
				gr.drawImage(mLoadingBarOverlay2.mTextureImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			mLoadingBarOverlay.mIsHidden = true;
		}
		
	}

	public void updateLoadingProgressWithPercent( float progress )
	{
	}
	
	public void updateWithElapsedTime(float elapsedTime)
	{
		super.updateWithElapsedTime(elapsedTime);
		
		if (mLoadMapThread == null)
		{
			loadMapWithFilename(mView.mMap.mFilename);
		}
		
		// An exception while switching forms or starting the game is printed, and the rest of the
		// block, including clearing mLoadMapThread, is skipped.
		try {
			
			// The game's own "_extended" map (endless or extended mode) takes the extended HUD.
			if( mView.mMap.mFilename.endsWith("_extended") ){
				mUserInterface.switchToBackgroundFormWithName(UserInterface.kGameHudExtendedFormNameID);	
			}
			else {
				mUserInterface.switchToBackgroundFormWithName(UserInterface.kGameHudFormNameID);	
			}			
			
			// reset level
			mView.mMap.reset();
			
			if (mView.mMap.mRestoringGameState)
			{
				mView.mMap.restoreGameState();
			}
			else
			{
				// a new map was loaded, start a new game
				mView.mMap.startNewGame();
			}
			
			mLoadMapThread = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
