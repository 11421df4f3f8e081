/*
 * Shows help as pages of text: mPhase picks one of nine pages (0 to kMaxPages), which setWrapText
 * loads into a WrapText. In touchStart, select or the right soft key moves forward and stops at
 * the last page, where the right soft-key image is hidden. The left soft key moves back. Stepping
 * back from page 0 switches to the in-game options form.
 */
import javax.microedition.lcdui.Graphics;

class HelpForm extends Form
{	
	WrapText mDescription;
	String mTitle = "HELP";
	int mTitlex = Can.HELP_TITLE_X;
	/**
	 * Current page; touchStart keeps it within 0 to kMaxPages.
	 */
	int mPhase;
	/**
	 * Index of the last page, so there are kMaxPages + 1 = 9 pages.
	 */
	static int kMaxPages = 8;
	
	public void onFormOpen()
	{	
	
		mPhase = 0;
		// Starts as a single space; setWrapText loads page 0 straight after.
		mDescription = new WrapText(" ", Can.HELP_TEXT_X, Can.HELP_TEXT_Y, Can.HELP_TEXT_WIDTH, 8);
		setWrapText();
		
	}
	
	
	public void setWrapText()
	{
		
		
	// The default branch covers page 0 and any value outside 1 to 8.
	switch(mPhase)
	{
	default:
		mDescription.changeText("^Keys\nMovement: D-Pad\nSelection: OK\nPause Play:\n^Left Soft Key\nEnd Game:\n^Right Soft Key\n\n\n^Goal:\nBuild defense towers to keep fieldrunners from getting into your base and draining your health.");
	break;
	case 1:
		mDescription.changeText("^Tower Building\n^Shortcuts:\n^Keypad 1-6\n\n^Upgrade Shortcut:\n^Keypad 9\n\n^Fast Forward:\n^Keypad 0");															
	break;
	case 2:
		mDescription.changeText("^Building Towers:\nYou can place towers in two ways. The first is by using the popup menu. The second is by using shortcut keys.\n\nTo use the popup menu, move to where you would like to place the tower, then hit OK.");
	break;
	case 3:
		mDescription.changeText("Push Left and Right on the D-Pad to cycle through the available selections, and press OK to select the one you want.\n\nYou can move the selected tower using the D-Pad. Once you've chosen the final placement, press OK to confirm.");
	break;
	case 4:
		mDescription.changeText("Pressing Clr will cancel the placement. To use a shortcut, press the shortcut key for the tower you would like to choose.\n\nThen press OK to confirm it. You must have enough money to purchase the tower before you will be able to select it.");		
	break;
	case 5:
		mDescription.changeText("Tower placement will change the course of ground units. Air unit paths are not affected by tower placement.\n\nTry different configurations, to better suit tower type and placement.\n\nYou may place towers while the game is paused.");
	break;
	case 6:
		mDescription.changeText("^Upgrade/Sell\n^Towers:\nYou can upgrade or sell a tower by putting the cursor over it and pressing OK to bring up a popup menu and manipulating it like the purchase menu. You can press the shortcut key 9 to immediately upgrade the tower under the cursor.");								
	break;
	case 7:
		mDescription.changeText("There is a limit on the number of upgrades available, so choose wisely.\n\n^Money:\nEach unit you destroy will increase the amount of money that you have. You can use money to build/upgrade towers.");						
	break;
	case 8:
		mDescription.changeText("^Towers:\nGatling Tower: Continuous Attack\nGoo Tower: Slows Enemies\nMissile Tower: Splash Damage\nTesla Tower: Massive Damage\nFlame Tower: Area of Effect Damage\nMortar Tower: Massive Splash Damage");									
	break;
	}
	
		
	}
	
	public void onButtonReleaseX(Button button, Point touches)
	{
		// Leaving help always goes to the in-game options form.
		mUserInterface.switchToBackgroundFormWithName(UserInterface.kInGameOptionsFormNameID);

	}
	
	
	public void renderWithElapsedTime(Graphics g, float elapsedTime)
	{
		super.renderWithElapsedTime(g, elapsedTime);
	
		if(mDescription != null)
		{
			mDescription.renderText(g);
		}
		
		if(mView.mSoftLeft != null)
			g.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
        // The right soft-key image is hidden on the last page, where a forward press leaves mPhase
        // at kMaxPages.
        if(mView.mSoftRight != null && mPhase != kMaxPages)
        {
			g.drawImage(mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, Graphics.HCENTER | Graphics.VCENTER);	
        }
        Map.mArtFont.DrawString(g, mTitle, mTitlex, Can.MENU_TITLE_Y);         

	}
	
	public void touchStart(Point point)
	{
        try
        {       
        	mPressedButton = null;
			mActiveButton = null;
        
			// KEY_CLR changes nothing, but like any key it still reaches the setWrapText call
			// below.
			if(Key.mPressed == Key.KEY_CLR)
			{
			
			}
			else if(Key.mPressed == Key.KEY_SELECT || Key.mPressed == Key.KEY_SOFT_RIGHT)
			{
				// Example: on page 8 a press makes 9, which is clamped back to 8.
				mPhase++;
				if(mPhase > kMaxPages)
					mPhase = kMaxPages;
				
				setWrapText();	
				
			}
			else if(Key.mPressed == Key.KEY_SOFT_LEFT)
			{
				// Not clamped here; a result of -1 is handled below.
				mPhase--;
			}
			
			// stepping back from the first page leaves the help screen
			if(mPhase < 0)
			{
				// Set back to 0 so mPhase stays in range before the form switches away.
				mPhase = 0;
				onButtonReleaseX(mActiveButton, point);				
				mActiveButton = null;
			}
			else
			{
				// Runs for each key, unhandled ones included, so the text matches mPhase after
				// every press.
				setWrapText();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
}
