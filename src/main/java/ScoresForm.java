/*
 * Shows the saved high scores for one of three maps as a table with a header row, a score column
 * and a round column. Opening the form pauses the game and fills the table for mMapName. Left and
 * right keys in touchStart move mSelectedState between grasslands, crossroads and drylands. Each
 * move calls refreshDisplayForMapWithIndex, which drops the old Text rows and rebuilds them from
 * Settings. Pressing left on the first map, or using the X button, returns to the title screen
 * form; closing the form clears the rows and stops the game.
 */
import javax.microedition.lcdui.Graphics;

public class ScoresForm extends Form 
{
	public static final String kUserNameDefaultKey = "PlayerName";
	public static final String kHighScoresDefaultKey = "HighScores";
	public static final String kScoreKey = "score";
	public static final String kRoundKey = "wave";
	public static final int kNumHighScoreRows = 6; // five for high scores and one for score name text
	/**
	 * Number of saved scores per map; table rows 1 to 5 show saved entries 0 to 4.
	 */
	public static final int kNumHighScoreEntries = 5;
	
	Text[] mPlayerNamesText = null; // array of kNumHighScoreRows
	// Scoring:
	Text[] mScoresText = null; // array of kNumHighScoreRows
	Text[] mWavesText = null; // array of kNumHighScoreRows
    String mMapName;
	float mFadeTimer;
	float mHighlightTimer;
	int mNewestScoreIndex;
	boolean mHighlightNewestHighScore;
	String mTitle = "GRASSLANDS";
	/**
	 * Always 0, 1 or 2, matching the kSelect ids and the index passed to
	 * refreshDisplayForMapWithIndex.
	 */
	int mSelectedState = 0;
	int mTitlex = Can.SCORES_TITLE_X;
    int mTitley = Can.MENU_TITLE_Y;
	private int kSelectGrasslandId = 0;
	private int kSelectCrossRoadsId = 1;
	private int kSelectDrylandsId = 2;
	public static final String kScoresFontName = "Arial";

	/////////////////////////////////////////////////////////////////////////
	// Game Scores

	// Scores table:
	public static final int kScoresFontSize = 13;
	/**
	 * Row i's y is kScoreTextTop + i × kScoresFontHeight, so row 2 sits at 0.223 + 2 × 0.058 =
	 * 0.339.
	 */
	public static final float kScoresFontHeight = 0.058f;
	public static final float kScoreTextTop = 0.223f;
	public static final float kScoreFadeSpeed = 0.5f;
	public static final int kHighlightMinIntensity = 92;
	public static final int kHighlightMaxIntensity = 230;
	public static final float kHighlightFlashSpeed = 5.0f;
	
	public ScoresForm()
	{
		mPlayerNamesText = new Text[kNumHighScoreRows];
		mScoresText = new Text[kNumHighScoreRows];
		mWavesText = new Text[kNumHighScoreRows];
	}
	
	
	
	/**
	 * Resets the selection to the first map once the base class has initialised.
	 */
	public void initFromFile( String filename, MapScreen view, UserInterface ui, String formName )
	{
		super.initFromFile( filename, view, ui, formName );
		mMapName = "grasslands";
		mSelectedState = kSelectGrasslandId;
		mTitle = "GRASSLANDS";
		mTitlex = Can.SCORES_TITLE_X;
	}
	
	public void displayScoresForMapName( String mapName )
	{
		mFadeTimer = 0.0f;
		for( int i = 0; i < kNumHighScoreRows; i++ ) 
		{
			
			// Scores:
			String scoreString = null;
			
			
			// Row 0 is the header; row i from 1 to 5 reads saved entry i - 1 for this map.
			if( i == 0 ) 
			{
				scoreString = "Score";
			}
			else
			{
				scoreString = Settings.GetHighScore( mapName, i - 1 );
			}
			// A null score ends the table at that row, so later rows stay null and rendering skips
			// them.
			if( scoreString == null ) 
			{
				break;
			}
			
			mScoresText[i] = new Text( scoreString, mView, 0.17f, kScoresFontHeight, tTextAlignmentType.kTextAlignmentType_Center, kScoresFontName, kScoresFontSize );
			mScoresText[i].x = 0.25f;
			mScoresText[i].y = kScoreTextTop + (i * kScoresFontHeight);
			mScoresText[i].mRed = 255;
			mScoresText[i].mGreen = 255;
			mScoresText[i].mBlue = 92;
			mScoresText[i].mAlpha = 255;
			
			
			String waveString = null;
			
			// Round:
			if( i == 0 ) 
			{
				waveString = "Round";
			}
			else
			{
				waveString = Settings.GetHighScoreWave( mapName, i - 1 );
			}
			mWavesText[i] = new Text( waveString, mView, 0.085f, kScoresFontHeight, tTextAlignmentType.kTextAlignmentType_Center, kScoresFontName, kScoresFontSize );
			mWavesText[i].x = 0.65f;
			mWavesText[i].y = kScoreTextTop + (i * kScoresFontHeight);
			mWavesText[i].mRed = 255;
			mWavesText[i].mGreen = 255;
			mWavesText[i].mBlue = 92;
			mWavesText[i].mAlpha = 255;
			
		}
	}
		
	/**
	 * Each map button maps to one index: Map01 to 0, Map02 to 1, Map03 to 2.
	 */
	public void onButtonPressMap01( Button button, Point pos )
	{
		refreshDisplayForMapWithIndex( 0 );
	}
	public void onButtonPressMap02( Button button, Point pos )
	{
		refreshDisplayForMapWithIndex( 1 );
	}
		
	public void onButtonPressMap03( Button button, Point pos )
	{
		refreshDisplayForMapWithIndex( 2 );
	}
	
	public void onButtonReleaseX( Button button, Point pos )
	{
		mUserInterface.switchToBackgroundFormWithName( UserInterface.kTitleScreenFormNameID );
	}
		
	public void onFormClose()
	{
		// The rows are cleared before the game is stopped; any exception raised while reaching the
		// map is printed rather than thrown.
		super.onFormClose();
		releaseDynamicTextAndLayoutThumbnails();
		try {
			mView.mMap.mGameState = tGameState.kGameState_Stopped;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onFormOpen()
	{
		super.onFormOpen();
		// Pauses the game while scores are shown; mMapName keeps the last map viewed and falls
		// back to grasslands.
		mView.mMap.pauseGame();
		if( mMapName == null ) 
		{
			mMapName = "grasslands";
		}
		
		displayScoresForMapName( mMapName );
		
	}
	
	public void handleButtonReleaseAction( Button button, Point pos )
	{
		if( button != null ) 
		{
			// Selectors are matched as full strings, so a button with any other release selector
			// does nothing here.
			if( button.mReleaseSelector.compareTo( "onButtonReleaseX:withTouches:withEvent:" ) == 0 ) 
			{
				onButtonReleaseX( button, pos );
			}
		}
	}
	
	public void handleButtonPressAction( Button button, Point pos )
	{
		if( button != null ) 
		{
			String pressSelector = button.mPressSelector;
			
			// Only these three press selectors act; any other button press is ignored.
			if( pressSelector.compareTo( "onButtonPressMap01:withTouches:withEvent:" ) == 0 ) 
			{
				onButtonPressMap01( button, pos );
			}
			else if( pressSelector.compareTo( "onButtonPressMap02:withTouches:withEvent:" ) == 0 ) 
			{
				onButtonPressMap02( button, pos );
			}
			else if( pressSelector.compareTo( "onButtonPressMap03:withTouches:withEvent:" ) == 0 ) 
			{
				onButtonPressMap03( button, pos );
			}
		}
	}

	
	public void refreshDisplayForMapWithIndex( int mapIndex )
	{
		// Choosing the map already shown returns early, so the rows are not rebuilt.
		if( mMapName != null && mMapName.compareTo( Map.getOfficialMapNameForIndex( mapIndex ) ) == 0 ) 
		{
			return;
		}
		
			mMapName = Map.getOfficialMapNameForIndex( mapIndex );
			mHighlightNewestHighScore = false;
				
			// Old rows are dropped first, so a new map with fewer saved scores leaves no stale
			// rows behind.
			releaseDynamicTextAndLayoutThumbnails();
			displayScoresForMapName( mMapName );
		
	}
	
	public void releaseDynamicTextAndLayoutThumbnails()
	{
		for( int i = 0; i < kNumHighScoreRows; i++ ) 
		{
			mPlayerNamesText[i] = null;
			mScoresText[i] = null;
			mWavesText[i] = null;
		}
	}
	
	/**
	 * Draws the base form, each score row with its round, the soft-key images and then the map
	 * title. The right soft key is hidden on drylands, the last map.
	 */
	public void renderWithElapsedTime( Graphics g, float elapsedTime )
	{
        g.setClip( 0, 0, Can.VIEW_X, Can.VIEW_Y );
		super.renderWithElapsedTime( g, elapsedTime );
        for( int i = 0; i < kNumHighScoreRows; i++ ) 
		{
			// Entries:
			if( mScoresText[i] != null ) 
			{
				// A row with score text always has round text too, because both are created
				// together in displayScoresForMapName.
				mScoresText[i].renderWithElapsedTime( g, elapsedTime );
				mWavesText[i].renderWithElapsedTime( g, elapsedTime );
			}
		}
		
		g.drawImage( mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.VCENTER | Graphics.HCENTER );
		if ( mSelectedState != kSelectDrylandsId ) 
		{
			g.drawImage( mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, Graphics.VCENTER | Graphics.HCENTER );
		}
		Map.mArtFont.DrawString( g, mTitle, mTitlex, mTitley );
	}
	
	public void touchStart( Point pos )
	{
		try {
			CGPoint percent = new CGPoint( pos.x, pos.y );

			mPressedButton = null;
			percent.x /= mView.width();
			percent.y /= mView.height();
			
			mActiveButton = null;
			// mActiveButton has just been set to null, so each handler called below receives a
			// null button.
			if( Key.mPressed == Key.KEY_SOFT_LEFT || Key.mPressed == Key.KEY_LEFT ) {
				// previous map, or back to the title screen from the first one
				if ( mSelectedState == kSelectGrasslandId ) 
				{
					onButtonReleaseX( mActiveButton, pos );
				}
				else if ( mSelectedState == kSelectCrossRoadsId )
				{
					onButtonPressMap01( mActiveButton, pos );
					mSelectedState = kSelectGrasslandId;
					mTitle = "GRASSLANDS";
				}
				else if ( mSelectedState == kSelectDrylandsId )
				{
					onButtonPressMap02( mActiveButton, pos );
					mSelectedState = kSelectCrossRoadsId;
					mTitle = "CROSSROADS";
					// mTitlex is set only on the moves shown here: into DRYLANDS, and back
					// when leaving it.
					mTitlex = Can.SCORES_TITLE_X;
				}
			} else if( Key.mPressed == Key.KEY_CLR ) {
				
				
			} else if( Key.mPressed == Key.KEY_RIGHT || Key.mPressed == Key.KEY_SOFT_RIGHT || Key.mPressed == Key.KEY_SELECT ) {
				// next map
				if ( mSelectedState == kSelectGrasslandId ) 
				{
					onButtonPressMap02( mActiveButton, pos );
					mSelectedState = kSelectCrossRoadsId;
					mTitle = "CROSSROADS";
				}
				else if ( mSelectedState == kSelectCrossRoadsId )
				{
					// Drylands is the last map, so pressing right there matches neither branch and
					// changes nothing.
					onButtonPressMap03( mActiveButton, pos );
					mSelectedState = kSelectDrylandsId;
					mTitle = "DRYLANDS";
					mTitlex = Can.SCORES_DRYLANDS_TITLE_X;
				}
				
			}
		} catch(Exception e ) {
			e.printStackTrace();
		}
	}

	public void touchEnd( Point pos )
	{
		try {
			// Only a soft-left release acts. It looks for the visible, enabled button named X, and
			// runs its release action only when that button is mPressedButton; otherwise the
			// button is just reset to enabled.
			if( Key.mReleased == Key.KEY_SOFT_LEFT ) 
			{
				for (int i = 0; i < mButtonList.size(); i++) {
					Button button = ( Button ) mButtonList.elementAt( i );
					if (button.mName.equals("X")) {
					if( !button.mIsHidden &&
						!button.mIsDisabled ) 
					{
						if( button.mReleaseSelector != null ) 
						{
							if( button == mPressedButton ) {								
								handleButtonReleaseAction( mActiveButton, pos );
								button.mState = tButtonState.kButtonState_Enabled;
								if( button.mIsToggleable ) 
								{
									// Toggleable buttons flip state once per completed release.
									button.mIsToggled = !button.mIsToggled;
								}
								break;
							}
						}
						button.mState = tButtonState.kButtonState_Enabled;
					}
				}
				}
				
			}
			// Cleared after every touch end, including when no key matched.
			mActiveButton = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
