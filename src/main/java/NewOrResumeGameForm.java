import javax.microedition.lcdui.Graphics;

/****************************************************************
 * NewOrResumeGameForm
 ****************************************************************/
class NewOrResumeGameForm extends Form
{
	/**
	 * Set by the Resume press. While true, render draws the loading bar until 270 ms have passed.
	 */
	boolean shouldShowLoadingBarNow = false;
	boolean mShowFirstBarImage = false;
	/**
	 * 0 means no resume is pending, and render tests this before timing.
	 */
	long loadingBarStartTime = 0;
	
	String mTitle = "SELECT GAME";
	
	Button mResumeButton,
	       mNewGameButton;
			
	/**
	 * Highlighted button: 0 is Resume, 1 is New Game. Starts at 1 to match New Game being toggled
	 * in onFormOpen.
	 */
	int mButtonPos = 1;
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onFormOpen
	// Purpose:		Allocate any resources needed for the form's display and interaction
	// In:			--
	// Out:			--
	// Comment:		Note: if this form was a background form, it already existed (and was executing) behind other forms that may have pended on top. However it gets "notified" through this function that it is on top again, and that if desired, it may allocate resources for display and interaction.
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onFormOpen()
	{
		// Every opening highlights New Game, as the toggles below show.
		mButtonPos = 1;
		// Grab instances of relevant buttons
		for(int i = 0; i < mButtonList.size(); i++)
		{
			Button aButton = (Button) mButtonList.elementAt(i);

			if(aButton.mName.compareTo("Resume") == 0)
			{
				mResumeButton = aButton;
				mResumeButton.mIsToggled = false;
				
				// Resume is enabled only when a save exists. When disabled it gets a grey label
				// and cannot take the highlight.
				if(Map.doesSaveGameExist())
				{
					mResumeButton.mIsDisabled = false;
					mResumeButton.mLabelText.mRed = 255;
					mResumeButton.mLabelText.mGreen = 255;
					mResumeButton.mLabelText.mBlue = 26;
					mResumeButton.mYOffset = -0.01f;
				}
				else
				{
					mResumeButton.mIsDisabled = true;
					mResumeButton.mLabelText.mRed = 124;
					mResumeButton.mLabelText.mGreen = 121;
					mResumeButton.mLabelText.mBlue = 118;
					mResumeButton.mYOffset = -0.01f;
				}
			}
			else if(aButton.mName.compareTo("NewGame") == 0)
			{
				mNewGameButton = aButton;	
				
				mNewGameButton.mIsToggled = true;
				mNewGameButton.mLabelText.mRed = 255;
				mNewGameButton.mLabelText.mGreen = 255;
				mNewGameButton.mLabelText.mBlue = 26;
				mNewGameButton.mYOffset = -0.01f;
			}
		}
		
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onButtonReleaseNewGame
	// Purpose:		What to do when the New Game button is tapped
	// In:			--
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onButtonReleaseNewGame()
	{
			if(Map.doesSaveGameExist())
			{
				try
				{
					// With a save present, New Game goes to the confirm form first; without one it
					// goes straight to map selection. Either way the returned form gets
					// onFormOpen, and mRestoringGameState is cleared so the map does not restore.
					Form f = mUserInterface.switchToBackgroundFormWithName(UserInterface.kConfirmNewGameFormNameID);
					if(f != null)
					{
						f.onFormOpen();
					}
					
					mView.mMap.mRestoringGameState = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					Form f = mUserInterface.switchToBackgroundFormWithName(UserInterface.kMapSelectionFormNameID);
					if(f != null)
					{
						f.onFormOpen();
					}
					
					mView.mMap.mRestoringGameState = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onButtonReleaseResume
	// Purpose:		What to do when the Resume button is tapped
	// In:			--
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onButtonReleaseResume()
	{
		// The game is not loaded here. renderWithElapsedTime draws the bar and calls doResumeGame
		// after 270 ms, so at least one frame shows the bar first.
		shouldShowLoadingBarNow = true;
		loadingBarStartTime = System.currentTimeMillis();
	}
	
	// Recreate the map from the save game and switch to the loading form
	public void doResumeGame()
	{
		if(Map.doesSaveGameExist())
		{
			// The old map reference is dropped and collection requested before the new Map is
			// built, so the old map can be reclaimed before the new one is allocated.
			if(mView.mMap != null)
			{
				mView.mMap = null;
				System.gc();
			}
			mView.mMap = new Map(mView, Fieldrunners.mCanvas.mApp);
			mView.mMap.setMapNameFromSaveFile();
			// Set before switching, so the loading form finds a map marked to restore from the
			// save.
			mView.mMap.mRestoringGameState = true;
			
			try
			{
				mUserInterface.switchToBackgroundFormWithName(UserInterface.kLoadingFormNameID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onButtonReleaseX
	// Purpose:		What to do when the X button is tapped
	// In:			--
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onButtonReleaseX()
	{
		mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
	}
		
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	renderWithElapsedTime
	// Purpose:		Render the form
	// In:			g - graphics context, anElapsedTime - elapsed time (in seconds) since the previous render
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void renderWithElapsedTime(Graphics g, float anElapsedTime)
	{
		// Let the superclass do whatever it needs to do
		super.renderWithElapsedTime(g, anElapsedTime);
		
		g.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, Graphics.HCENTER | Graphics.VCENTER);
		
		Map.mArtFont.DrawString(g,mTitle,Can.NEW_OR_RESUME_GAME_TITLE_X,Can.MENU_TITLE_Y);
		
		if(shouldShowLoadingBarNow)
		{
			int barX,barY;

			barX  =  (Fieldrunners.mCanvas.getWidth() - mView.mLoadingImage.getWidth())/2;
			barY  =  (Fieldrunners.mCanvas.getHeight() - mView.mLoadingImage.getHeight())/2;
			
			
			g.drawImage(mView.mLoadingImage, barX, barY,0);

			
				// Progress runs from 0 to 1 over 270 ms and widens the clip across a 150 pixel
				// bar. At 135 ms, 0.5 gives 75 pixels. The clip sits 25 px right and 17 px down in
				// the loading image and is 10 px high.
				float progress = (System.currentTimeMillis() - loadingBarStartTime) / 270.0f;
				int amountOfBarToShow = (int)(150 * progress);
				g.setClip(barX+25, barY+17, amountOfBarToShow, 10);
				// The two bar images alternate on every frame.
				if(mShowFirstBarImage)
				{
					g.drawImage(mView.mLoadingBar, barX, barY,0);
					mShowFirstBarImage = false;
				}
				else
				{
					g.drawImage(mView.mLoadingBar2, barX, barY,0);
					mShowFirstBarImage = true;
				}
				
			
			// Clip is reset to the full view so that later drawing is not cut to the bar.
			g.setClip(0, 0, Can.VIEW_X, Can.VIEW_Y);
		}
		
		// Checked after drawing, so the frame that crosses 270 ms still shows the bar before
		// doResumeGame runs. Resetting the start time to 0 makes it fire once.
		if((loadingBarStartTime != 0) && (System.currentTimeMillis() - loadingBarStartTime) > 270 )
		{
			shouldShowLoadingBarNow = false;
			loadingBarStartTime = 0;
			doResumeGame();
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	touchStart
	// Purpose:		onTouchStart event, invoked whenever a user touches the view; handles the pressed key
	// In:			touchPoint - the touch location
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void touchStart(Point touchPoint)
	{
		try
		{
			// Grab the point 
			CGPoint touchLoc = new CGPoint(touchPoint.x, touchPoint.y);
			
			// Initialize
			mPressedButton = null;
			
			// Normalize coords 
			touchLoc.x /= (float)mView.width();
			touchLoc.y /= (float)mView.height();		
			
			mActiveButton = null;
			
			// The first pair confirms the highlighted button,
			// the next goes to the title screen, and the last pair flips the highlight.
			if(Key.mPressed == Key.KEY_SOFT_RIGHT || Key.mPressed == Key.KEY_SELECT)
			{
				if(mButtonPos == 0)
				{
					this.onButtonReleaseResume();
				}
				else
				{
					this.onButtonReleaseNewGame();
				}
			}
			else if(Key.mPressed == Key.KEY_SOFT_LEFT)
			{
				onButtonReleaseX();
			}
			else if(Key.mPressed == Key.KEY_DOWN || Key.mPressed == Key.KEY_UP)
			{
				// The highlight only moves while Resume is enabled, so with no save New Game stays
				// selected.
				if(!mResumeButton.mIsDisabled)
				{
					if(mButtonPos == 0)
					{
						mButtonPos = 1;
						mNewGameButton.mIsToggled = true;
						mResumeButton.mIsToggled = false;
					}
					else if(mButtonPos == 1)
					{
						mNewGameButton.mIsToggled = false;
						mResumeButton.mIsToggled = true;
						mButtonPos = 0;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
}
