/*
 * Shows an exit confirmation screen whose Forward and Back buttons are picked by name from the
 * inherited button list. The up and down keys cycle a selection index between the two, and
 * setButtonToggles marks the selected one with its toggle image. Select runs the selected button's
 * action, and the left soft key acts as Back; each action switches to another background form.
 * onFormOpen must run before any key handling, because it is what assigns mForwardButton and
 * mBackButton.
 */
import javax.microedition.lcdui.Graphics;

class ConfirmExitGameForm extends Form
{
    boolean shouldShowLoadingBarNow = false;
    boolean mShowFirstBarImage = false;
    long loadingBarStartTime = 0;
    
    String	mTitle = "EXIT GAME";
    
    Button mForwardButton, mBackButton;
    
    /**
     * 0 selects Forward and 1 selects Back, matching the ids below, so kNumButtons is 2.
     */
    int mButtonPos = 0;
    private int kSelectForwardId = 0;
    private int kSelectBackId = 1;
    private int kNumButtons = kSelectBackId + 1;
     
    public void onFormOpen()
    {
    	for (int i = 0; i < mButtonList.size(); i++)
    	{
    		Button b = (Button) mButtonList.elementAt(i);
    		// Every listed button must have a label or this throws; Forward and Back are then
    		// recoloured from red to 255, 255, 26.
    		b.mLabelText.setRGB(255, 0, 0);
			
			if (b.mName.compareTo("Forward") == 0)
			{
				mForwardButton = b;
				mForwardButton.mLabelText.mRed = 255;
				mForwardButton.mLabelText.mGreen = 255;
				mForwardButton.mLabelText.mBlue = 26;
				// Raises the drawn image by 0.01 of the canvas height without moving the label.
				mForwardButton.mYOffset = -0.01f;
			}
			else if (b.mName.compareTo("Back") == 0)
			{
				mBackButton = b;
				mBackButton.mLabelText.mRed = 255;
				mBackButton.mLabelText.mGreen = 255;
				mBackButton.mLabelText.mBlue = 26;
				mBackButton.mYOffset = -0.01f;
			}	
		}
    	
    	setButtonToggles();   
    }
    
    private void setButtonToggles()
    {
    	// Any value other than 1 selects Forward, so the starting value 0 toggles Forward.
    	switch (mButtonPos)
    	{
    	case 1: //back selected
    		mBackButton.mIsToggled = true;
    		mForwardButton.mIsToggled = false;
    		break;
    		
    	default:
    		mBackButton.mIsToggled = false;
    		mForwardButton.mIsToggled = true;
    	}
    }
    
    public void onButtonBack(Button button, Point mpos)
    {
		try
		{
			// Any exception from the switch is caught and printed.
			mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    public void onButtonForward(Button button, Point mpos)
    {    	
		try
		{
			mUserInterface.switchToBackgroundFormWithName(UserInterface.kHOMSplashFormNameID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}    	
    }
           
    public void renderWithElapsedTime(Graphics g, float dt)
    {
    	super.renderWithElapsedTime(g, dt);
    	
    	// Drawn after the inherited rendering so the soft-key image and title appear above it.
    	g.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
    	
        Map.mArtFont.DrawString(g, mTitle, Can.CONFIRM_EXIT_GAME_TITLE_X, Can.MENU_TITLE_Y);
    }
        
    /**
     * Key presses arrive here too. Key.mPressed decides the action, and the left soft key acts
     * like choosing Back.
     */
    public void touchStart(Point point)
    {
        try
        {
	        CGPoint at = new CGPoint(point.x, point.y);
	        mPressedButton = null;
	        at.x /= mView.width();
	        at.y /= mView.height();
	        
	        mActiveButton = null;
	                			
			// The action depends on the key stored in Key.mPressed, not on the point passed in.
			if (Key.mPressed == Key.KEY_SELECT) //select key
			{
				if (mButtonPos == kSelectForwardId)
				{
			        onButtonForward(null, null);
				}
				else
				{
			        onButtonBack(null, null);
				}
			}
			else if (Key.mPressed == Key.KEY_SOFT_LEFT) //left soft key
			{
				onButtonBack(null, null);
			}	
			else if (Key.mPressed == Key.KEY_DOWN) //down
			{
				// Wraps around: from 1, down gives 2, which equals kNumButtons, so the index
				// returns to 0.
				mButtonPos++;
				
				if (mButtonPos >= kNumButtons)
				{
					mButtonPos = 0;
				}
				
				setButtonToggles();
			}
			else if (Key.mPressed == Key.KEY_UP) //up
			{
				mButtonPos--;
				
				// From 0, up gives -1, which wraps to kNumButtons - 1 = 1, selecting Back.
				if (mButtonPos < 0)
				{
					mButtonPos = kNumButtons - 1;
				}
				
				setButtonToggles();
			}
        }
        catch (Exception e)
        {
			e.printStackTrace();
        }
    }
    
    public void touchEnd(Point point)
    {

    }
}
