/*
 * Confirmation screen shown before a new game starts. onFormOpen builds four yellow text lines,
 * finds the Forward and Back buttons in the inherited button list by name, and highlights one of
 * them through setButtonToggles. Key presses arrive through touchStart: up and down move
 * mButtonPos between the two buttons with wrap-around, and select or the left soft key act on the
 * choice. Forward opens the map selection form and Back returns to the new-or-resume form; each
 * switches the user interface and then calls the new form's onFormOpen. renderWithElapsedTime
 * draws the text lines that onFormOpen creates, so onFormOpen must run before the first render.
 */
import javax.microedition.lcdui.Graphics;

class ConfirmNewGameForm extends Form
{
	/**************************************************************************************
	Class Variables
	**************************************************************************************/
    boolean shouldShowLoadingBarNow = false;
    
    
    boolean mShowFirstBarImage = false;
    
    long loadingBarStartTime = 0;
    
	String mTitle = "START NEW GAME";
    
    
    Button mForwardButton;
    Button mBackButton;
	/**
	 * Index of the highlighted button: 0 is Forward (kSelectForwardId) and 1 is Back
	 * (kSelectBackId), so Back is the default choice.
	 */
	int mButtonPos = 1;
    Text mTextLine1;
    Text mTextLine2;
    Text mTextLine3;
    Text mTextLine4;
    private int kSelectForwardId = 0;
    private int kSelectBackId = 1;
    /**
     * Button count used for wrap-around in touchStart; with ids 0 and 1 it is 2.
     */
    private int  kNumButtons = kSelectBackId + 1;
	/**************************************************************************************
	ConfirmNewGameForm Instance Methods
	**************************************************************************************/
	public void onFormOpen() {
        // Create text lists
        mTextLine1 = new Text("Select Yes to start", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        // The four lines share x, width and height and sit 0.06 apart in y (0.21, 0.27, 0.33,
        // 0.39), all in the same yellow.
        mTextLine1.y = 0.21f;
        mTextLine1.x = 0.053f;
        mTextLine1.setRGB(255, 200, 36);
        mTextLine2 = new Text("a new game", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        mTextLine2.y = 0.27f;
        mTextLine2.x = 0.053f;
        mTextLine2.setRGB(255, 200, 36);
        mTextLine3 = new Text("and lose your", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        mTextLine3.y = 0.33f;
        mTextLine3.x = 0.053f;
        mTextLine3.setRGB(255, 200, 36);
        mTextLine4 = new Text(" current one.", mView,  0.9f ,  0.057f, tTextAlignmentType.kTextAlignmentType_Center, "Arial", 7);
        mTextLine4.y = 0.39f;
        mTextLine4.x = 0.053f;
        mTextLine4.setRGB(255,200, 36);
       
        // Matching is by exact name, so a list without a "Forward" or "Back" entry leaves that
        // field null, and setButtonToggles then changes nothing.
        for(int i = 0; i < mButtonList.size(); ++i) {
            Button btn = (Button) mButtonList.elementAt(i);
            if (btn.mName.compareTo("Forward") == 0) {
                mForwardButton = btn;
                // Both buttons get the same label color and the same small vertical offset.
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
        // Syncs the highlight with mButtonPos so the default choice shows as soon as the form
        // opens.
        setButtonToggles();
	}
  /**
   * Marks exactly one of the two buttons as toggled to match mButtonPos. It does nothing when
   * either button is missing, and any position other than 0 or 1 leaves the toggles as they were.
   */
  private void setButtonToggles() {
  
    if ((mBackButton != null) && (mForwardButton != null)) {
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
  }
	public void onButtonBack(Button btn, Point touches) {
		
		try
		{
			// switchToBackgroundFormWithName returns the form it switched to, and onFormOpen is
			// called on it so it rebuilds its contents; any exception is only printed.
			Form newOrResumeForm = mUserInterface.switchToBackgroundFormWithName(UserInterface.kNewOrResumeGameFormNameID);
			newOrResumeForm.onFormOpen();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}			
		
	} 
	
    /**
     * Takes the same steps as onButtonForward: it switches to map selection and opens that form
     * when the lookup returned one.
     */
    public void doPlayGame() {
        try {
            // Go to map selection screen.
            Form mapSelectionForm = mUserInterface.switchToBackgroundFormWithName(UserInterface.kMapSelectionFormNameID);
            if (mapSelectionForm != null) {
                // Update the UI.
                mapSelectionForm.onFormOpen();
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void onButtonForward(Button btn, Point touches) {
        try {
            // Go to map selection screen.
            Form mapSelectionForm = mUserInterface.switchToBackgroundFormWithName(UserInterface.kMapSelectionFormNameID);
            // The null check skips onFormOpen when no form came back for the map selection id.
            if (mapSelectionForm != null) {
                // Update the UI.
                mapSelectionForm.onFormOpen();
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
			
	
	}
	
	public void renderWithElapsedTime(Graphics ctx, float elapsedTime)
	{
		// The base form is drawn first so the soft-key image, title and text lines land on top of
		// it.
		super.renderWithElapsedTime(ctx, elapsedTime);
		
		
		ctx.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
        Map.mArtFont.DrawString(ctx, mTitle, Can.CONFIRM_NEW_GAME_TITLE_X, Can.MENU_TITLE_Y);
    // Render Text text
    mTextLine1.renderWithElapsedTime(ctx, elapsedTime);
    mTextLine2.renderWithElapsedTime(ctx, elapsedTime);
    mTextLine3.renderWithElapsedTime(ctx, elapsedTime);
    mTextLine4.renderWithElapsedTime(ctx, elapsedTime);
	
	}
	
	/**
	 * The choice is driven by Key.mPressed, not by the touch point. The right soft key is ignored,
	 * and any exception is printed rather than passed on.
	 */
	public void touchStart(Point touch) {
        try {
			CGPoint tapPoint = new CGPoint(touch.x, touch.y);
			// Clears the base form's pressed and active button state before the key is handled.
			mPressedButton = null;
			
			tapPoint.x /= mView.width();
			tapPoint.y /= mView.height();
			
		
			mActiveButton = null;
            if (Key.mPressed != Key.KEY_SOFT_RIGHT) {
                // Select acts on the highlighted button: position 0 (Forward) starts the new game
                // and any other position goes back.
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
                    // Example: from 1 (Back), down gives 2, which equals kNumButtons and wraps to
                    // 0 (Forward).
                    if (mButtonPos >= kNumButtons) {
                        mButtonPos = 0;
                    }
                    setButtonToggles ();
                } else if (Key.mPressed == Key.KEY_UP) {
                    // Move up one row.
                    mButtonPos--;
                    // Example: from 0, up gives -1, which wraps to kNumButtons - 1 = 1 (Back).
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
	 * Nothing happens on release, because every action fires on the press in touchStart.
	 */
	public void touchEnd(Point touch) {
	}
}
