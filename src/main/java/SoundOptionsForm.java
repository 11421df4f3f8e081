/*
 * Screen where the player chooses sound on or off, storing the choice through
 * Settings.SetSoundSetting and then returning to the title screen. The key selection lives in
 * mSelectButtonPos: touchStart flips it on up or down, updateWithElapsedTime turns it into the two
 * buttons' toggled state each frame, and touchEnd acts on it when select or the right soft key is
 * released. Touch buttons go through handleButtonReleaseAction, matched by their release selector
 * text.
 */
import javax.microedition.lcdui.Graphics;

public class SoundOptionsForm extends Form{
	
	tGameState mSavedGameState;
	String mTitle = "Sound Default";
	int mTitlex = Can.SOUND_OPTIONS_TITLE_X;
	
	/**
	 * Which button the keys have selected, either kSelectSoundOnId or kSelectSoundOffId; starts on
	 * Sound On.
	 */
	int mSelectButtonPos = 0;

	public int kSelectSoundOnId = 0;
	public int kSelectSoundOffId = 1;
	
	
    /**
     * Matches the button's selector string exactly; a null button or any other selector does
     * nothing.
     */
    public void handleButtonReleaseAction(Button b, Point t)
    {
		if (null != b)
		{
    		String release_selector = b.mReleaseSelector;

    		if (0 == release_selector.compareTo("onButtonSoundOn:withTouches:withEvent:"))
    		{
    			// Store the sound preference as on
    			Settings.SetSoundSetting(Settings.kSoundSetting_On);
    			// Switch to the title screen
    			mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
    		}
    		else if (0 == release_selector.compareTo("onButtonSoundOff:withTouches:withEvent:"))
    		{
    			// Store the sound preference as off
    			Settings.SetSoundSetting(Settings.kSoundSetting_Off);
    			// Switch to the title screen
    			mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
    		}
		}
    }

	/**
	 * Clears both buttons' toggled state and sets their label color and vertical offset when the
	 * form opens; the next update sets the toggle again from mSelectButtonPos.
	 */
	public void onFormOpen()
	{
		Button button;
		for (int i = 0; i < mButtonList.size(); ++i)
		{
			button = (Button)mButtonList.elementAt(i);

			if (button.mName.compareTo("SoundOn") == 0)
			{
				button.mIsToggled = false;

				button.mLabelText.mRed = 255;
				button.mLabelText.mGreen = 255;
				button.mLabelText.mBlue = 26;
				button.mYOffset = -0.01f;
			}
			else if (button.mName.compareTo("SoundOff") == 0)
			{
				button.mIsToggled = false;

				button.mLabelText.mRed = 255;
				button.mLabelText.mGreen = 255;
				button.mLabelText.mBlue = 26;
				button.mYOffset = -0.01f;
			}
		}
	}

	public void renderWithElapsedTime(Graphics g, float elapsedTime)
	{
		super.renderWithElapsedTime(g,elapsedTime);
    	
		// The soft-key image is drawn only when the view has one.
		if (null != mView.mSoftRight)
		{
			g.drawImage(mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, Graphics.HCENTER|Graphics.VCENTER);
		}	


		// Drawn after the base form, so the title is painted over it.
		Map.mArtFont.DrawString(g,mTitle, mTitlex, Can.MENU_TITLE_Y);
		

	}

	public void  touchStart( Point t)
	{
		try {
		CGPoint tloc = new CGPoint(t.x, t.y);
		mPressedButton = null;

		// Turns the pixel position into a 0..1 fraction of the view size.
		tloc.x = tloc.x / ((float)mView.width());
		tloc.y = tloc.y / ((float)mView.height());

		mActiveButton = null;

		// Either direction key flips the selection between the two buttons
		if (Key.mPressed == Key.KEY_DOWN)
		{
			String buttonName = "";
			if (mSelectButtonPos == kSelectSoundOnId)
			{
				buttonName = "SoundOff";
				mSelectButtonPos = kSelectSoundOffId;
			}
			else if (mSelectButtonPos == kSelectSoundOffId)
			{
				buttonName = "SoundOn";
				mSelectButtonPos = kSelectSoundOnId;
			}
			
			Button button;
			for (int i = 0; i < mButtonList.size(); ++i)
			{
				button = (Button)mButtonList.elementAt(i);
				if (button.mName.compareTo(buttonName) == 0)
				{
					button.mIsToggled = true;
				}
				else
				{
					button.mIsToggled = false;
				}

			}
		}
		else if (Key.mPressed == Key.KEY_UP)
		{
			String buttonName = "";
			if (mSelectButtonPos == kSelectSoundOnId)
			{
				buttonName = "SoundOn";
				mSelectButtonPos = kSelectSoundOffId;
			}
			else if (mSelectButtonPos == kSelectSoundOffId)
			{
				buttonName = "SoundOff";
				mSelectButtonPos = kSelectSoundOnId;
				
			}

		
			Button button;
			for (int i = 0; i < mButtonList.size(); ++i)
			{
				button = (Button)mButtonList.elementAt(i);
				if (button.mName.compareTo(buttonName) == 0)
				{
					button.mIsToggled = true;
				}
				else
				{
					button.mIsToggled = false;
				}

			}
		}
		}catch(Exception e ){e.printStackTrace();}
	}

	public void touchEnd( Point t)
	{
		try {
		// Only a release of select or the right soft key confirms, and mSelectButtonPos decides
		// which choice is taken.
		if (Key.mReleased == Key.KEY_SOFT_RIGHT ||
				Key.mReleased == Key.KEY_SELECT)
		{
			if (mSelectButtonPos == kSelectSoundOnId)
			{
	    		// Turn the sound on
				SoundPlayer.gSoundEnabled = true;
				
	    		// Switch to the title screen
	    		mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);

	    		// Write the persistence space for sound on
    			Settings.SetSoundSetting(Settings.kSoundSetting_On);
			}
			else if (mSelectButtonPos == kSelectSoundOffId)
			{
				// Turn the sound off
				SoundPlayer.gSoundEnabled = false;
				
				// Switch to the title screen
				mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
				
				// Write the persistence space for sound off
				Settings.SetSoundSetting(Settings.kSoundSetting_Off);
			}

		}

		// Cleared whether or not a key confirmed.
		mActiveButton = null;
		}catch(Exception e ){e.printStackTrace();}
	}

	public void updateWithElapsedTime(float elapsedTime)
	{
		super.updateWithElapsedTime(elapsedTime);
		
		Button button;
		// Re-derives both toggles from mSelectButtonPos on every update, so a toggle set elsewhere
		// lasts only until the next frame and the index alone decides what shows as selected.
		for (int i = 0; i < this.mButtonList.size(); ++i)
		{
			button = (Button)mButtonList.elementAt(i);
			if (button.mName.compareTo("SoundOn") == 0)
			{
				if (mSelectButtonPos == kSelectSoundOnId)
				{
					button.mIsToggled = true;
				}
				else
				{
					button.mIsToggled = false;
				}

				button.mLabelText.mRed = 255;
				button.mLabelText.mGreen = 255;
				button.mLabelText.mBlue = 26;
			}

			if (button.mName.compareTo("SoundOff") == 0)
			{
				if (mSelectButtonPos == kSelectSoundOffId)
				{
					button.mIsToggled = true;
				}
				else
				{
					button.mIsToggled = false;
				}

				button.mLabelText.mRed = 255;
				button.mLabelText.mGreen = 255;
				button.mLabelText.mBlue = 26;
			}
		}

	}
	
}
