/*
 * Quit confirmation screen. onFormOpen builds three yellow text lines and finds the Forward and
 * Back buttons by name, and touchStart moves mButtonPos between them with wrap-around; select or
 * the left soft key act on the choice. Forward sets Can.FIX_THAT_SCROLL and switches to the title
 * screen. Back drops the current map, builds a new Map that takes its name from the save file and
 * is flagged as restoring game state, then switches to the loading form. When
 * shouldShowLoadingBarNow is true, rendering also draws a loading bar that grows with the time
 * since loadingBarStartTime and alternates between two bar images.
 */
import javax.microedition.lcdui.Graphics;

class ConfirmQuitGameForm extends Form
{
	/**************************************************************************************
	Class Variables
	**************************************************************************************/
    boolean shouldShowLoadingBarNow = false;
    
    
    /**
     * Flips on every frame while the bar shows, so the two bar images alternate frame by frame.
     */
    boolean mShowFirstBarImage = false;
    
    /**
     * Millisecond timestamp from System.currentTimeMillis; the drawn bar grows with the time
     * elapsed since it.
     */
    long loadingBarStartTime = 0;
    
	String mTitle = "QUIT GAME";
    
    
    Button mForwardButton;
    Button mBackButton;
    /**
     * 0 is Forward and 1 is Back; the form starts on Back.
     */
    int mButtonPos = 1;
    Text mTextLine1;
    Text mTextLine2;
    Text mTextLine3;
    private int kSelectForwardId = 0;
    private int kSelectBackId = 1;
    private int  kNumButtons = kSelectBackId + 1;
	/**************************************************************************************
	ConfirmQuitGameForm Instance Methods
	**************************************************************************************/
	public void onFormOpen() {
        // Create text lists
        mTextLine1 = new Text("Select Yes to quit.", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        // The three lines share x and size and sit at y 0.25, 0.34 and 0.4.
        mTextLine1.y = 0.25f;
        mTextLine1.x = 0.053f;
        mTextLine1.setRGB(255, 200, 36);
        mTextLine2 = new Text("Your progress", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        mTextLine2.y = 0.34f;
        mTextLine2.x = 0.053f;
        mTextLine2.setRGB(255, 200, 36);
        mTextLine3 = new Text("will be saved.", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        mTextLine3.y = 0.4f;
        mTextLine3.x = 0.053f;
        mTextLine3.setRGB(255, 200, 36);
 
		// A list without a "Forward" or "Back" entry leaves that field null.
		for(int i = 0; i < mButtonList.size(); ++i)
		{
			Button btn = (Button) mButtonList.elementAt(i);
			if (btn.mName.compareTo("Forward") == 0) {
                mForwardButton = btn;
                mForwardButton.mLabelText.mRed = 0xFF;
                mForwardButton.mLabelText.mGreen = 0xFF;
                mForwardButton.mLabelText.mBlue = 0x1A;
                mForwardButton.mYOffset = -0.01f;
                
            }
            else if (btn.mName.compareTo("Back") == 0) {
                mBackButton = btn;
                mBackButton.mLabelText.mRed = 0xFF;
                mBackButton.mLabelText.mGreen = 0xFF;
                mBackButton.mLabelText.mBlue = 0x1A;
                mBackButton.mYOffset = -0.01f;
                
            }
        }
        setButtonToggles();
	}
    /**
     * Expects both buttons to have been found by onFormOpen; with one missing, this throws a
     * NullPointerException, which touchStart catches and prints.
     */
    private void setButtonToggles() {
        switch (mButtonPos) {
            case 0: {
                mBackButton.mIsToggled = false;
                mForwardButton.mIsToggled = true;
                break;
            }
            case 1: {
                mBackButton.mIsToggled = true;
                mForwardButton.mIsToggled = false;
                break;
            }
        }
    }
	public void onButtonBack(Button btn, Point touches) {
		// Dropping the old map reference before System.gc lets the collector free that map before
		// the new one is allocated.
		if (mView.mMap != null) {
			mView.mMap = null;
			System.gc();
		}
		// The new map reads its name from the save file and is flagged as restoring game state
		// before the loading form takes over.
		mView.mMap = new Map(mView, Fieldrunners.mCanvas.mApp);
		mView.mMap.setMapNameFromSaveFile();
		mView.mMap.mRestoringGameState = true;
		
		// Reload the saved game.
		try
		{
			mUserInterface.switchToBackgroundFormWithName(UserInterface.kLoadingFormNameID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	} 
	
	public void onButtonForward(Button btn, Point touches) {
	
		// The flag is set before the switch to the title screen; no onFormOpen call follows here.
		Can.FIX_THAT_SCROLL = true;
		// Start over at title screen.
		try
		{
			mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}			
	}
	
	public void renderWithElapsedTime(Graphics ctx, float elapsedTime)
	{
		super.renderWithElapsedTime(ctx, elapsedTime);
		
		
		ctx.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
		Map.mArtFont.DrawString(ctx, mTitle, Can.CONFIRM_QUIT_GAME_TITLE_X, Can.MENU_TITLE_Y);
		
		// Render Text text
		mTextLine1.renderWithElapsedTime(ctx, elapsedTime);
		mTextLine2.renderWithElapsedTime(ctx, elapsedTime);
		mTextLine3.renderWithElapsedTime(ctx, elapsedTime);
		
		if (this.shouldShowLoadingBarNow)
		{
			// Centers the loading image: for example, a canvas 240 wide and an image 200 wide give
			// barX = 20.
			int barX = (Fieldrunners.mCanvas.getWidth() - mView.mLoadingImage.getWidth()) / 2;
			int barY = (Fieldrunners.mCanvas.getHeight() - mView.mLoadingImage.getHeight()) / 2;
			
			ctx.drawImage(mView.mLoadingImage, barX, barY, 0);	
			
			// The clip's third argument grows with the milliseconds since loadingBarStartTime:
			// each 270 ms adds 150 pixels, so 135 ms adds 75 and more of the bar image shows.
			ctx.setClip(barX + 25, barY + 17, (int)(barX + 25 + 150.0F * ((System.currentTimeMillis() - loadingBarStartTime) / 270.0F)), barY + 27);
			
			if (mShowFirstBarImage)
			{
				ctx.drawImage(mView.mLoadingBar, barX, barY, 0);
				mShowFirstBarImage = false;
			}
			else
			{
				ctx.drawImage(mView.mLoadingBar2, barX, barY, 0);
				mShowFirstBarImage = true;
			}
				
			// Resets the clip to the full view size so later drawing is not cut to the bar area.
			ctx.setClip(0, 0, Can.VIEW_X, Can.VIEW_Y);
			
		}
	}
	
	/**
	 * Key-driven like the other confirmation form: the right soft key is ignored and exceptions
	 * are printed.
	 */
	public void touchStart(Point touch) {
        try {
			CGPoint tapPoint = new CGPoint(touch.x, touch.y);
			mPressedButton = null;
			
			tapPoint.x /= mView.width();
			tapPoint.y /= mView.height();
			
		
			mActiveButton = null;
            if (Key.mPressed != Key.KEY_SOFT_RIGHT) {
                if (Key.mPressed == Key.KEY_SELECT) {
                    // Go to the selection page.
                    if (mButtonPos == kSelectForwardId) {
                        onButtonForward(null, null);
                    } else {
                        onButtonBack(null, null);
                    }
                } else if (Key.mPressed == Key.KEY_SOFT_LEFT) {
                    // Go to previous page.
                    onButtonBack (null, null);
                    
                } else if (Key.mPressed == Key.KEY_DOWN) {
                    // Move down one row.
                    mButtonPos++;
                    // Example: from 1, down gives 2, which wraps to 0 (Forward).
                    if (mButtonPos >= kNumButtons) {
                        mButtonPos = 0;
                    }
                    setButtonToggles ();
                } else if (Key.mPressed == Key.KEY_UP) {
                    // Move up one row.
                    mButtonPos--;
                    // Example: from 0, up gives -1, which wraps to 1 (Back).
                    if (mButtonPos < 0) {
                        mButtonPos = kNumButtons - 1;
                    }
                    setButtonToggles ();
                    
                }
            }
			
		} 
        catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Nothing happens on release; all actions fire in touchStart.
	 */
	public void touchEnd(Point touch) {
	}
}
