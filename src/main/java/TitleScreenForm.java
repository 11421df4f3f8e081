/*
 * Drives the title menu: left and right keys move mCurrentButton through four positions, and
 * resetSelectorPosition snaps the selector overlay onto the matching named button and swaps in its
 * highlight image. A select or right-soft key press in touchStart hit-tests the selector centre
 * against each button and records that button as pressed. The matching release in touchEnd
 * dispatches the button's release selector string through handleButtonReleaseAction to a handler
 * that switches the user interface to another background form. onFormOpen unloads in-game forms
 * and starts the title loop, while renderWithElapsedTime clears the screen, draws background,
 * buttons and overlays, and handles a deferred music restart.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreenForm extends Form 
{
	/**
	 * Indices of the menu cycle; stringBasedOnButtonNumber maps 0 to 3 onto the button names Play,
	 * Scores, Options and Help.
	 */
	private static int		BUTTON_PLAY = 0;
	private static int 		BUTTON_SCORES = 1;
	private static int 		BUTTON_OPTIONS = 2;
	private static int 		BUTTON_EXIT = 3;
	/**
	 * Index of the highlighted menu entry, kept within BUTTON_PLAY to BUTTON_MAX by the wraparound
	 * in touchStart.
	 */
	private int             mCurrentButton = 0;
	private static int 		BUTTON_MAX = BUTTON_EXIT;
	public static float 	kBackgroundMusicFadeInSpeed = 1.0f;	
	/**
	 * Counts presses of key 1 on this form; from the third press onward each press enables the
	 * cheat again.
	 */
	private int				mPressOneCount = 0;
		
	/* Heap Mngmt. Variables */
	private long currentFreeHeap = 0;
	/**
	 * Time of the last free-heap sample; with HEAP_UPDATE_INTERVAL it limits sampling to about
	 * once per second while the debug readout is on.
	 */
	private long lastHeapUpdate = 0;
	private static long HEAP_UPDATE_INTERVAL = 1000; //milliseconds.
	
	/**
	 * Help button handler: switches to the confirm-exit form and runs its open hook.
	 */
	public void onButtonReleaseHelp(Button anButton, Point atTouchPoint) 
	{
		try
		{
			// The form is opened only when the lookup returns non-null; a form of another type
			// raises ClassCastException, which the catch prints.
			ConfirmExitGameForm confirmForm = (ConfirmExitGameForm)mUserInterface.switchToBackgroundFormWithName(UserInterface.kConfirmExitGameFormNameID);
			if(confirmForm != null)
				confirmForm.onFormOpen();
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	public void onButtonReleasePlay(Button anButton, Point atTouchPoint) 
	{
		try
		{
			NewOrResumeGameForm resumeGameForm = (NewOrResumeGameForm)mUserInterface.switchToBackgroundFormWithName(UserInterface.kNewOrResumeGameFormNameID);
			
			if(resumeGameForm != null)
				resumeGameForm.onFormOpen();
			
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	public void onButtonReleaseOptions(Button anButton, Point atTouchPoint) 
	{
		try
		{
			// Unlike the other handlers, no onFormOpen is called on the options form here.
			mUserInterface.switchToBackgroundFormWithName( UserInterface.kInGameOptionsFormNameID );		
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	public void onButtonReleaseScores(Button anButton, Point atTouchPoint) 
	{
		try
		{	
			// A null result throws at the next line, and the catch below prints it.
			ScoresForm highScoreForm = (ScoresForm)mUserInterface.switchToBackgroundFormWithName(UserInterface.kScoresFormNameID);
			// Configure the scores form before onFormOpen so it opens without a highlighted entry
			// and on the map for official index 0.
			highScoreForm.mHighlightNewestHighScore = false;
			highScoreForm.mMapName = null;
			highScoreForm.mMapName = Map.getOfficialMapNameForIndex(0);
			highScoreForm.onFormOpen();
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	public void onFormOpen() 
	{

		// In-game forms are released whenever the title menu opens.
		mUserInterface.unloadInGameForms();
		
		// Returning to this form while the title theme is already the current sound leaves the
		// music running instead of restarting it.
		if(Can.SOUNDPLAYER.mCurrPlayerID != SoundPlayer.SOUND_TITLE_THEME) {
			Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_TITLE_THEME);
		}
	}

	public void handleButtonReleaseAction(Button aButton, Point atTouchPoint) 
	{
		if (aButton != null) {
			String selectorString = aButton.mReleaseSelector;
			// compareTo returning 0 means the strings are equal; a selector matching none of these
			// does nothing.
			if (selectorString.compareTo("onButtonReleasePlay:withTouches:withEvent:") == 0) {
				onButtonReleasePlay(aButton, atTouchPoint);				
			} else if (selectorString.compareTo("onButtonReleaseOptions:withTouches:withEvent:") == 0) {
				onButtonReleaseOptions(aButton, atTouchPoint);				
			} else if (selectorString.compareTo("onButtonReleaseScores:withTouches:withEvent:") == 0) {
				onButtonReleaseScores(aButton, atTouchPoint);				
			} else if (selectorString.compareTo("onButtonReleaseHelp:withTouches:withEvent:") == 0) {
				onButtonReleaseHelp(aButton, atTouchPoint);				
			}			
		}
	}

	public void handleButtonExitAction(Button aButton, Point atTouchPoint) 
	{
		if (aButton != null) {
			// Same dispatch as handleButtonReleaseAction but keyed on the exit selector; here the
			// Resume selector routes to the options handler.
			String selectorString = aButton.mExitSelector;
			if (selectorString.compareTo("onButtonReleasePlay:withTouches:withEvent:") == 0) {
				onButtonReleasePlay(aButton, atTouchPoint);				
			} else if (selectorString.compareTo("onButtonReleaseResume:withTouches:withEvent:") == 0) {
				onButtonReleaseOptions(aButton, atTouchPoint);				
			} else if (selectorString.compareTo("onButtonReleaseScores:withTouches:withEvent:") == 0) {
				onButtonReleaseScores(aButton, atTouchPoint);				
			} else if (selectorString.compareTo("onButtonReleaseHelp:withTouches:withEvent:") == 0) {
				onButtonReleaseHelp(aButton, atTouchPoint);				
			}			
		}

	}
	
	private String stringBasedOnButtonNumber(int aiButtonNumber) {
		// Numbers outside 0 to 3 keep this default, so -1 also gives Play.
		String	  buttonName = "Play";
		
		switch( aiButtonNumber )
		{
		case 0:
			buttonName = "Play";
			break;
		case 1:
			buttonName = "Scores";
			break;
		case 2:
			buttonName = "Options";
			break;
		case 3:
			buttonName = "Help";
			break;
		}
		
		return buttonName;
	}
	
	
	private void resetSelectorPosition() {
		// Current position
		String selectedButtonName;
		int		   ii;
		
		selectedButtonName = stringBasedOnButtonNumber( mCurrentButton );
				
		for (ii=0; ii<mButtonList.size(); ii++) {
			
			// The first overlay is used as the selector highlight.
			Overlay selector = (Overlay)mOverlayList.elementAt( 0 );
			
			// Get the button
			Button aButton=(Button)mButtonList.elementAt(ii);				
			
			// On a name match the selector moves to that button's centre and gets its highlight
			// image; a failed image load is ignored and leaves the previous image in place.
			if( aButton.mName.compareTo( selectedButtonName ) == 0 )
			{
				selector.mCenterX = aButton.mCenterX;
				selector.mCenterY = aButton.mCenterY;
				try {
					
					switch( mCurrentButton )
					{
					case 1:
						selector.mTextureImage 	=	Image.createImage("/UserInterface/title_screen_button02_selection.png");
						break;
					case 2:
						selector.mTextureImage 	=	Image.createImage("/UserInterface/title_screen_button03_selection.png");
						break;
					case 3:
						selector.mTextureImage 	=	Image.createImage("/UserInterface/title_screen_button04_selection.png");
						break;
					default:
						selector.mTextureImage 	=	Image.createImage("/UserInterface/title_screen_button01_selection.png");
						break;
					}
					
				} catch (Exception ex) {}
			}
		}
	}

	
	public void touchStart(Point atTouchPoint) 
	{
	    try
	    {
    		CGPoint touchPoint = new CGPoint( atTouchPoint.x, atTouchPoint.y );
    		int ii;
    		mPressedButton = null;
    	
    		// Normalize function for canvas touch.
    		touchPoint.x /= (float)mView.width();
    		touchPoint.y /= (float)mView.height();
    	
    		mActiveButton = null;
    	
    		// The Key state decides the action; the touch point is not used for hit testing, only
    		// the selector centre.
    		Overlay selector = (Overlay)mOverlayList.elementAt( 0 );
    				
    		if( Key.mPressed == Key.KEY_SELECT
    		         ||  Key.mPressed == Key.KEY_SOFT_RIGHT )
    		{	
    			float selectorX = selector.mCenterX;
    			float selectorY = selector.mCenterY;
    			
    			for (ii=0; ii<mButtonList.size(); ii++) 
    			{
    				// Get the button
    				Button aButton=(Button)mButtonList.elementAt(ii);
    	    	
    				// inside hotspot?
    				if ((selectorX >= aButton.mCurrentCenterX-aButton.mHalfHitRegionWidth) && (selectorX <= aButton.mCurrentCenterX+aButton.mHalfHitRegionWidth) 
    						&& (selectorY >= aButton.mCurrentCenterY-aButton.mHalfHitRegionHeight) && (selectorY <= aButton.mCurrentCenterY+aButton.mHalfHitRegionHeight)) 
    				{
    					// A hidden or disabled button under the selector ends handling at once, so
    					// no later button is tried.
    					if ((aButton.mIsHidden || aButton.mIsDisabled)) {
    						return;
    					}			
    	    		
    					mPressedButton = aButton;
    					mActiveButton = aButton; 
    	    		
    		
    					if (aButton.mPressSelector != null) {
    						handleButtonPressAction(aButton, atTouchPoint);
    					}
    	    		
    					// Marked pressed after the press action; touchEnd then matches the same
    					// button against mPressedButton.
    					aButton.mState = tButtonState.kButtonState_Pressed;
    				
    					return;			
    				}		
    			}
    		} 
    		// next button
    		else if( Key.mPressed == Key.KEY_RIGHT )
    		{
    			mCurrentButton++;
    			// Wraps forward: from Help (3) the index returns to Play (0).
    			if( mCurrentButton > BUTTON_MAX ){ mCurrentButton = BUTTON_PLAY;}
    			resetSelectorPosition();
    		}
    		// previous button
    		else if( Key.mPressed == Key.KEY_LEFT )
    		{
    			mCurrentButton--;
    			// Wraps backward: from Play (0) to Help (3).
    			if( mCurrentButton < BUTTON_PLAY ){ mCurrentButton = BUTTON_MAX;}
    			resetSelectorPosition();
    		} else	if( Key.mPressed == Key.KEY_1 )
    		{
    			// Three presses of this key enable the cheat
    			mPressOneCount++;
    			if( mPressOneCount >= 3 )
    			{
    				Can.setCheat(true);
    			}
    			
    		}
    	
	    }catch(Exception ex) { ex.printStackTrace();}
	}

	public void touchEnd(Point atTouchPoint) 
	{
	    try
	    {
    		int ii;
    		Overlay selector = (Overlay)mOverlayList.elementAt( 0 );
    		
    		if( Key.mReleased == Key.KEY_SELECT
    		        || Key.mReleased == Key.KEY_SOFT_RIGHT)
    		{
    			// Set to this for now
    			float selectorX = selector.mCenterX;
    			float selectorY = selector.mCenterY;
    			
    			for (ii=0; ii<mButtonList.size(); ii++) 
    			{
    				// Get the button
    				Button aButton=(Button)mButtonList.elementAt(ii);
    				// inside hotspot?
    				if ((selectorX >= aButton.mCurrentCenterX-aButton.mHalfHitRegionWidth) && (selectorX <= aButton.mCurrentCenterX+aButton.mHalfHitRegionWidth) 
    							&& (selectorY >= aButton.mCurrentCenterY-aButton.mHalfHitRegionHeight) && (selectorY <= aButton.mCurrentCenterY+aButton.mHalfHitRegionHeight)) 
    				{
    					// Unlike touchStart, a hidden or disabled button is skipped and the search
    					// goes on.
    					if ((aButton.mIsHidden || aButton.mIsDisabled)) {
    						continue;
    					}			
    	    		
    					// The release action fires only for the button recorded by touchStart;
    					// other buttons under the selector just return to the enabled state.
    					if (aButton.mReleaseSelector != null && aButton == mPressedButton) {
    						handleButtonReleaseAction(mActiveButton, atTouchPoint);
    						aButton.mState = tButtonState.kButtonState_Enabled;
    						break;
    					}
    					aButton.mState = tButtonState.kButtonState_Enabled;
    				}
    			}		
    		}

    		// Cleared after every release so a stale button cannot be dispatched later.
    		mActiveButton = null;
	    }catch(Exception ex) { ex.printStackTrace();}
	}
	
	
	public void renderWithElapsedTime(Graphics g, float aTimePassed) 
	{
		if(Can.SOUNDPLAYER.mNeedSoundRestart) 
		{
			// Post-decrement tests the count before it drops, so a count of 2 restarts the loop on
			// the third frame (2, then 1, then 0 passes).
			if(Can.SOUNDPLAYER.mNeedSoundRestartCount -- <= 0) 
			{
				Can.SOUNDPLAYER.mNeedSoundRestart = false;
				Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_TITLE_THEME);
			}
		}
		g.setColor(0x000000);
		// The whole canvas is cleared to black before the background image is drawn at the
		// top-left.
		g.fillRect(0, 0, Fieldrunners.mCanvas.getWidth(), Fieldrunners.mCanvas.getHeight());
		
		if (mFormType != tFormType.kFormType_Overlay && mTextureImage != null) 
		{
			g.setColor(0, 0, 0);
			g.setGrayScale( 255 );
			g.drawImage(mTextureImage, 0, 0, 0);
		}
        
        // Buttons are drawn before overlays so the selector highlight appears above them.
        super.renderButtonsWithElapsedTime(g, aTimePassed);
        super.renderOverlays(g);
        
        if( Can.DEBUG_SHOW_HEAP_IN_GAME )
        {
            // The free-heap figure is resampled only after more than HEAP_UPDATE_INTERVAL
            // milliseconds; between samples the cached value is drawn each frame.
            if( System.currentTimeMillis() - lastHeapUpdate >  HEAP_UPDATE_INTERVAL )
            {
                g.setColor( 0xffffff );
                lastHeapUpdate = System.currentTimeMillis();
                currentFreeHeap = Runtime.getRuntime().freeMemory();
            }
            g.drawString( "Available Heap: " + currentFreeHeap, 0, 50, 0 );            
        }
	}

	public void updateWithElapsedTime(float aTimePassed) 
	{
		super.updateWithElapsedTime(aTimePassed);
	}
}
