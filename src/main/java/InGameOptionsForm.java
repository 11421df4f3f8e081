/*
 * Options menu with Help, About and Sound buttons, driven by keys through the selection index
 * mSelectButtonPos. touchStart moves the selection on up or down, and the left soft key returns to
 * the title screen. touchEnd runs the selected entry's handler when select or the right soft key
 * is released. updateWithElapsedTime highlights the selected button. renderWithElapsedTime
 * rewrites the Sound label from SoundPlayer.gSoundEnabled before drawing. The sound handler stores
 * the choice through Settings and stops or starts the title theme loop. handleButtonReleaseAction
 * maps button selector strings to the same handlers.
 */
import javax.microedition.lcdui.Graphics;

public class InGameOptionsForm extends Form 
{	
	
	tGameState mSavedGameState;
	
	String mTitle = "OPTIONS";
	int mTitlex = Can.OPTIONS_TITLE_X;
	/**
	 * Button the keys act on, one of the three kSelect ids below; it starts at Help and is not
	 * reset by onFormOpen, so the selection survives reopening the form.
	 */
	int mSelectButtonPos = 0;
	/**
	 * Selection values 0, 1 and 2 in the order Help, About, Sound; they are instance fields, so
	 * they are set per form.
	 */
	public int kSelectHelpId = 0;
	public int kSelectAboutId = 1;
	public int kSelectSoundId = 2;

	
	public void handleButtonReleaseAction(Button button, Point touches)
    {
            if(button != null)
            {
                    // The selector must match one of the four strings exactly; for example
                    // "onButtonPressHelp:withTouches:withEvent:" leads to onButtonReleaseHelp. Any
                    // other selector does nothing, and a null button is skipped.
                    String aSelector = button.mReleaseSelector;
                    if(aSelector.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0)
                    {
                            onButtonReleaseX(button, touches);
                    }
                    else if(aSelector.compareTo("onButtonPressHelp:withTouches:withEvent:") == 0)
                    {
                            onButtonReleaseHelp(button, touches);
                    }
                    else if(aSelector.compareTo("onButtonPressSound:withTouches:withEvent:") == 0)
                    {
                            onButtonReleaseSound(button, touches);                                  
                    }
                    else if(aSelector.compareTo("onButtonPressAbout:withTouches:withEvent:") == 0)
                    {
                            onButtonReleaseAbout(button, touches);                                  
                    }
            }
            
    }
           
	
	public void onButtonReleaseHelp(Button button, Point touches)
	{
		mUserInterface.switchToBackgroundFormWithName(UserInterface.kHelpForm01NameID);
	}
	
	private void setSoundButtonText()
    {
            // Finds the button named "Sound" and labels it with what a press would do: "Set Sound
            // Off" while sound is on.
            for(int i = 0; i < mButtonList.size(); i++)
                    {
                            Button aButton = (Button) mButtonList.elementAt(i);

                            if(aButton.mName.compareTo("Sound") == 0)
                            {
                                    
                                    if(SoundPlayer.gSoundEnabled == true)
                                    {
                                            aButton.mLabelText.mString = "Set Sound Off";
                                    }
                                    else
                                    {
                                            aButton.mLabelText.mString = "Set Sound On";
                                    }
                            }
                    }
    }
	
	public void onButtonReleaseSound(Button button, Point touches)
	{
		// The choice is stored through Settings in both branches. When turning sound off, the
		// player stops before the flag clears; when turning it on, the flag is set before playLoop
		// is called.
		if(SoundPlayer.gSoundEnabled == true)
		{
			
			Can.SOUNDPLAYER.stop();
			SoundPlayer.gSoundEnabled = false;
		
			Settings.SetSoundSetting(Settings.kSoundSetting_Off);
		}
		else
		{
			Settings.SetSoundSetting(Settings.kSoundSetting_On);
			SoundPlayer.gSoundEnabled = true;	
			Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_TITLE_THEME);
		}

	}
	
	public void onButtonReleaseAbout(Button button, Point touches)
	{
		mUserInterface.switchToBackgroundFormWithName(UserInterface.kCreditsFormNameID);
	}
		
	public void onButtonReleaseX(Button button, Point touches)
	{	
		mUserInterface.switchToBackgroundFormWithName(UserInterface.kTitleScreenFormNameID);
	}
	
	
	public void onFormOpen()
	{
		
		// Each of the three buttons is untoggled and given label colour 255, 255, 26 and a y
		// offset of -0.01; updateWithElapsedTime later toggles the selected one.
		for(int i = 0; i < mButtonList.size(); i++)
		{
			Button aButton = (Button) mButtonList.elementAt(i);
			if(aButton.mName.compareTo("Help") == 0)
			{
				aButton.mIsToggled = false;
				aButton.mLabelText.mRed = 255;
				aButton.mLabelText.mGreen = 255;
				aButton.mLabelText.mBlue = 26;				
				aButton.mYOffset = -0.01f;
			}
			else if(aButton.mName.compareTo("About") == 0)
			{
				aButton.mIsToggled = false;
				aButton.mLabelText.mRed = 255;
				aButton.mLabelText.mGreen = 255;
				aButton.mLabelText.mBlue = 26;				
				aButton.mYOffset = -0.01f;
			}
			else if(aButton.mName.compareTo("Sound") == 0)
			{
				aButton.mIsToggled = false;
				aButton.mLabelText.mRed = 255;
				aButton.mLabelText.mGreen = 255;
				aButton.mLabelText.mBlue = 26;				
				aButton.mYOffset = -0.01f;
			}
		}		
	}
	
	private void fixButtons()
    {
            // Reapplies the -0.01 y offset to the three buttons on each render, before the base
            // class draws them.
            for(int i = 0; i < mButtonList.size(); i++)
            {
                    Button aButton = (Button) mButtonList.elementAt(i);
                    if(aButton.mName.compareTo("Help") == 0)
                    {
                            aButton.mYOffset = -0.01f;
                    }
                    else if(aButton.mName.compareTo("About") == 0)
                    {
                            aButton.mYOffset = -0.01f;
                    }
                    else if(aButton.mName.compareTo("Sound") == 0)
                    {
                            aButton.mYOffset = -0.01f;
                    }
            }               
    }
	
	public void renderWithElapsedTime(Graphics g, float elapsedTime)
    {
            // Runs before the base class renders, so the label matches the current sound setting
            // on this frame.
            setSoundButtonText();
            fixButtons();
            super.renderWithElapsedTime(g, elapsedTime);
            if(mView.mSoftLeft != null)
            	g.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
            if(mView.mSoftRight != null)
    			g.drawImage(mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, Graphics.HCENTER | Graphics.VCENTER);
            Map.mArtFont.DrawString(g, mTitle, mTitlex, Can.MENU_TITLE_Y);                 

    }
	
	
	public void touchStart(Point point)
	{
		try
		{
			CGPoint touch = new CGPoint(point.x, point.y);
			mPressedButton = null;
			touch.x/=mView.width();
			touch.y/=mView.height();
			mActiveButton = null;
			
			// The left soft key returns to the title screen, the same as the X button.
			if(Key.mPressed == Key.KEY_SOFT_LEFT)
			{
				// mActiveButton was just set to null, so the handler gets a null button;
				// onButtonReleaseX does not use it.
				onButtonReleaseX(mActiveButton, point);
			}
			else if(Key.mPressed == Key.KEY_DOWN)	// selection moves Help -> About -> Sound
			{	
				// buttonName is the button that was selected before the move. The toggles set in
				// this loop are reset from mSelectButtonPos by the next updateWithElapsedTime, so
				// the index decides the highlight. Example: down from Help (0) goes to About (1),
				// and down from Sound (2) wraps to Help.
				String buttonName = "";

				if(mSelectButtonPos == kSelectHelpId)
				{
					buttonName = "Help";
					mSelectButtonPos = kSelectAboutId;
				}
				else if(mSelectButtonPos == kSelectAboutId)
				{
					buttonName = "About";
					mSelectButtonPos = kSelectSoundId;
				}
				else if(mSelectButtonPos == kSelectSoundId)
				{
					buttonName = "Sound On";
					mSelectButtonPos = kSelectHelpId;					
				}
				
				for(int i = 0; i < mButtonList.size(); i++)
				{
					Button aButton = (Button) mButtonList.elementAt(i);
				
					if(aButton.mName.compareTo(buttonName) == 0)
					{
						aButton.mIsToggled = true;						
					}
					else
					{
						aButton.mIsToggled = false;						
					}
				}
			}
			else if(Key.mPressed == Key.KEY_UP)	// selection moves Help -> Sound -> About
			{
				
				String buttonName = "";
				
				// Example: up from Help (0) wraps to Sound (2), and up from About (1) goes to
				// Help.
				if(mSelectButtonPos == kSelectHelpId)
				{
					buttonName = "Help";										
					mSelectButtonPos = kSelectSoundId;
				}
				else if(mSelectButtonPos == kSelectAboutId)
				{
					buttonName = "About";
					mSelectButtonPos = kSelectHelpId;
				}
				else if(mSelectButtonPos == kSelectSoundId)
				{
					buttonName = "Sound On";
					mSelectButtonPos = kSelectAboutId;					
				}
				
				for(int i = 0; i < mButtonList.size(); i++)
				{
					Button aButton = (Button) mButtonList.elementAt(i);
				
					if(aButton.mName.compareTo(buttonName) == 0)
					{
						aButton.mIsToggled = true;						
					}
					else
					{
						aButton.mIsToggled = false;						
					}
				}
			}
				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void touchEnd(Point point)
	{
        try
        {		
        	// Actions fire when select or the right soft key is released, not when it is pressed.
        	// The selection index picks the handler, and mActiveButton, which touchStart cleared,
        	// is passed as the button.
        	if(Key.mReleased == Key.KEY_SOFT_RIGHT || Key.mReleased == Key.KEY_SELECT)
           	{
        		if(mSelectButtonPos == kSelectHelpId)
        		{
        			onButtonReleaseHelp(mActiveButton, point);
        		}
        		else if(mSelectButtonPos == kSelectAboutId)
        		{
        			onButtonReleaseAbout(mActiveButton, point);
        		}
        		else if(mSelectButtonPos == kSelectSoundId)
        		{
        			onButtonReleaseSound(mActiveButton, point);
        		}
           	}	
			mActiveButton = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void updateWithElapsedTime(float dt)
    {
            // After the base update, exactly the button matching mSelectButtonPos is set toggled,
            // and all three labels get colour 255, 255, 26. This overrides the toggles that
            // touchStart set.
            super.updateWithElapsedTime(dt);
            
            for(int i = 0; i < mButtonList.size(); i++)
            {
                    Button aButton = (Button) mButtonList.elementAt(i);
                    
                    if(aButton.mName.compareTo("Help") == 0)
                    {
                            if(mSelectButtonPos == kSelectHelpId)
                            {
                                    aButton.mIsToggled = true;      
                            }
                            else
                            {
                                    aButton.mIsToggled = false;     
                            }
                            aButton.mLabelText.mRed = 255;
							aButton.mLabelText.mGreen = 255;
							aButton.mLabelText.mBlue = 26;
                    }
                    else if(aButton.mName.compareTo("About") == 0)
                    {
                            if(mSelectButtonPos == kSelectAboutId)
                            {
                                    aButton.mIsToggled = true;      
                            }
                            else
                            {
                                    aButton.mIsToggled = false;     
                            }
                            aButton.mLabelText.mRed = 255;
							aButton.mLabelText.mGreen = 255;
							aButton.mLabelText.mBlue = 26;
                    }
                    else if(aButton.mName.compareTo("Sound") == 0)
                    {
                            if(mSelectButtonPos == kSelectSoundId)
                            {
                                    aButton.mIsToggled = true;      
                            }
                            else
                            {
                                    aButton.mIsToggled = false;     
                            }
                            aButton.mLabelText.mRed = 255;
							aButton.mLabelText.mGreen = 255;
							aButton.mLabelText.mBlue = 26;
                    }                       
            }                                                       
    }
	
}
