/*
 * Runs the in-game heads-up display of a keypad-driven tower-defence map on an MIDP canvas. It
 * moves a tile cursor, opens a build menu, previews and places towers, and offers sell and upgrade
 * on towers already built. touchStart reads Key.mPressed and switches between three modes, held in
 * mOpenMenu, mPlacingTower and mModifyingTower, then runs a shared tail that builds any pending
 * tower, picks the tower to modify and calls checkIfTowerDone. renderWithElapsedTime advances the
 * map by the scaled frame time and draws every layer, while updateWithElapsedTime refreshes
 * numbers, achievements, button enablement and the end-of-game hand-off. mViewPos is the map's
 * screen offset, set by updateCamera from the tile cursor and subtracted by every view-to-world
 * conversion, and initFromFile must run before the other methods because it caches the buttons,
 * overlays and images they rely on.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHudForm extends Form {

	/**
	 * Clamp bounds, in view pixels of a 240 by 320 screen, that
	 * renderStreamIndicatorArrowsWithElapsedTime forces each stream arrow position inside, so
	 * arrows for off-screen spawns stay on the edge.
	 */
	public static int LEFTMOST_ARROW_LOCATION = 0 + 20;
	public static int UPMOST_ARROW_LOCATION = 0 + 35;
	public static int RIGHTMOST_ARROW_LOCATION = 240   - 24;
	public static int BOTTOMMOST_ARROW_LOCATION = 320 - 20;
	/**
	 * Wraps the canvas Graphics for drawing in map space; the map, towers, range indicators and
	 * the flasher go through it, while HUD elements use the Graphics passed to the render methods.
	 */
	MapGraphics mMapGraphics = null;
	public int totalTime;
	// record the key pressed
	String mTowerKeyPressed = "";
	/**
	 * True while the build menu is open; in that mode the arrow keys cycle mSelectButtonPos
	 * instead of moving the cursor, and select picks a tower.
	 */
	boolean mOpenMenu = false;
	/**
	 * mTowerButtonPressed is raised by doSetTowerBuild and consumed once by touchStart to call
	 * buildTower; mPlacingTower spans the time from starting a build until select or CLR ends it;
	 * mModifyingTower holds the sell/upgrade choice open.
	 */
	boolean mTowerButtonPressed = false, mModifyingTower = false, mPlacingTower = false, mSelectedByMenu = false;
	boolean mFudgeUpValue = false, mAddDownValue = false, mAddUpValue = false;
	boolean mAtWorldBottom = false, mAtFarRight = false;
	/**
	 * View-space pixel position of the cursor tile's top-left corner; updateCamera recomputes it
	 * from the tile cursor and mViewPos, and the cursor image is drawn 12 pixels further in.
	 */
	int mRectX = 36 + 12, mRectY = 36 + 12;
	/**
	 * mRectMidDelta and mRectMidDeltay move from the cursor's corner to its middle; every key path
	 * that looks up the tile under the cursor adds them before converting to world space.
	 */
	int mMoveDelta = 32, mRectMidDelta = 12;
	int mRectMidDeltay = 12;
	private int mKeyOffsetX = 5;
	private int mKeyOffsetY = 12;
	boolean mFirstDownMovement = true, mFirstUpMovement = true;
	/**
	 * Set false after a key moves the tower cursor and back to true by the next
	 * renderTowerCursorWithElapsedTime that has a cursor to draw.
	 */
	boolean mRenderDone = true;
	int mSelectedTower;
	/**
	 * The loading-bar state: renderWithElapsedTime draws the bar only while exitOnNextTick and
	 * this flag are set, timing it from loadingBarStartTime, and mShowFirstBarImage flips each
	 * frame between two bar images.
	 */
	boolean shouldShowLoadingBarNow;
	boolean mShowFirstBarImage;
	int mPlayorResume;
	long loadingBarStartTime;
	/**
	 * Highlighted build menu slot; it equals a tower class index, so setCurrentTowerFlasher and
	 * pressedSelect use it directly, and the select methods step it while skipping slots the
	 * player cannot afford.
	 */
	int mSelectButtonPos;
	
	

	/**
	 * -1 means no tower type is chosen; the press handlers for the build buttons only fill it
	 * while it is -1, and checkIfTowerDone resets it whenever no placement is in progress.
	 */
	int mTowerCursorIndex;
	/**
	 * Tile grid index of the tower chosen for sell or upgrade, or -1; buildTower refuses to start
	 * while it is set, and the sell and upgrade handlers clear it after acting.
	 */
	int mSelectedTowerTileGridIndex;
	/**
	 * The last selection seen by renderWithElapsedTime, used both to rebuild range buffers when
	 * the selection changes and to fade out the old tower's range after it is deselected.
	 */
	int mPreviouslySelectedTowerTileGridIndex;
	int mUpgradeTowerInTileGridIndex;
	/**
	 * Strings waiting for the achievement box; updateAchievementDisplayWithElapsedTime shows the
	 * head entry and removes it only once its display time has run out.
	 */
	Vector mAchievementQueue;
	/**
	 * Preview tower that is not bought yet; it is bought by buildTower when a new preview replaces
	 * it, or by renderTowerCursorWithElapsedTime after its range fade-out, and dropped without
	 * buying by cancelTowerPlacement and checkIfTowerDone.
	 */
	Tower mTowerCursor;
	/**
	 * Blinking preview shown at the cursor while the build menu is open; it owns a separate
	 * TechLevel so setCurrentTowerFlasher can set its range radius without touching any tower
	 * class.
	 */
	Tower mTowerFlasher;
	int mTowerFlasherIndex;
	boolean mIsValidBuildLocation;
	boolean mShowEndGameText;
	/**
	 * One fade level from 0 to 1 shared by the tower cursor, the selected tower and the flasher,
	 * so only one range indicator fades at a time.
	 */
	float mTowerCursorRangeIndicatorVisibility;
	float mTouchDeltaViewSpace = 0.f;
	Overlay mEndGameTextOverlay;
	java.lang.String mStatusString, mStatusStringLastUpdate, mStatusStringSaved;
	/**
	 * Despite the names these are timers in seconds: current climbs toward target, then target
	 * drops to 0 and current falls back, and renderDynamicTextWithElapsedTime turns current into
	 * alpha.
	 */
	float mStatusTextCurrentOpacity, mStatusTextTargetOpacity, mStatusTextSavedOpacity;
	Button mModifyTowerMenu, mSellTowerButton, mUpgradeTowerButton, mPlaybackButton,
	mAchievementBox, mAchievementBoxParent,  mGearButton, mFastForwardButton,mTutorialParent;
	Button mBuildTowerMenu;
	Overlay mVictoryTextOverlay, mDefeatTextOverlay;
	Text mResourcesText, mHealthText, mScoreText, mStatusText;
	float mAchievementTimer;
	float mEndGameTextOverlayHalfWidth, mEndGameTextOverlayHalfHeight;
	float mEndGameTextDisplayTimer, mEndGameTextScale; // time measured in seconds
	/**
	 * Values last written into the HUD texts; -1 makes the first update write all three.
	 */
	int mResourcesLastUpdate, mHealthLastUpdate, mScoreLastUpdate;
	// on the world render portion, the view needs to know where to look in world space
	CGPoint mViewPos;
	/**
	 * Scratch point reused for the view-space middle of the cursor before each view-to-world
	 * conversion.
	 */
	CGPoint mKeyViewPos;
	Point mCursorPoint;
	Point mMidPoint;
	CGPoint mPreviousViewPos;
	CGPoint mClampedSpawnViewPos;
	CGPoint mSpawnViewPos;
	/**
	 * Unit vector from the clamped arrow position toward the screen centre (120, 160); its
	 * components choose which arrow image is drawn.
	 */
	Vector2f mArrowDirection;
	
	/**
	 * Loaded in initFromFile; the arrow images are checked for null before drawing, so a failed
	 * load only drops that arrow.
	 */
	Image mStreamArrow;
	Image mStreamArrowDownLeft;
	Image mStreamArrowLeft;
	Image mStreamArrowUpLeft;
	Image mStreamArrowUpRight;
	
	/**
	 * mNaughtyCursor replaces mNiceCursor while a tower cursor exists and the tile under the tile
	 * cursor is not a valid build spot.
	 */
	Image mNiceCursor;
	Image mNaughtyCursor;
	
	/**
	 * Tile coordinates of the keypad cursor, kept inside the map's build rectangle by
	 * changeCursorPosition and saved and restored by serializeWithBinaryFile.
	 */
	Point mCursorPosition;
	/**
	 * While true, the next key press only unpauses the game and is otherwise ignored; loading a
	 * saved game sets it false.
	 */
	public boolean mFirstTouch;
	boolean mEndGameTextDisplayTimerHasExpired;
	
	tGameState mLastGameState;
	public static final float kZoomSpeed = 100.0f;
	public static final float kAutomaticZoomSpeed = 4.0f;
	public static final float kScrollSpeed = 1.0f;
	public static final float kTowerPlacementVerticalOffset = -40.0f;
	/**
	 * Range indicator fade per second; at 5 the level goes from 0 to 1, or back, in 0.2 seconds.
	 */
	public static final float kRangeIndicatorFadeSpeed = 5.0f;
	
	public static final java.lang.String kHUDFontName = "Arial";
	public static final int kHUDFontSize = 7;
	
	/**
	 * Positions and widths are fractions of the view; updateDynamicTextWithElapsedTime copies them
	 * into each Text whenever its value changes.
	 */
	public static final float kResourceTextPosX = 0.06667f;
	public static final float kResourceTextPosY = 0.019f;
	public static final float kHealthTextPosX = 0.805f;
	public static final float kHealthTextPosY = 0.019f;
	public static final float kScoreTextWidth = 0.25f;
	public static final float kScoreTextPosX = 0.375f;
	public static final float kScoreTextPosY = 0.019f;
	public static final float kStatusTextWidth = 0.5f;
	public static final float kStatusTextPosX = 0.25f;
	public static final float kStatusTextPosY = 0.08f;
	/**
	 * Default status display time used by the one-argument setStatusString; it is halved into the
	 * fade target, so 3 seconds gives 1.5 seconds up and 1.5 down.
	 */
	public static final float kStatusTextDisplayTime = 3.0f;
	public static final float kStatusTextFadeInTime = 0.4f;
	public static final float kStatusTextFadeOutTime = 0.4f;
	
	/**
	 * The end-game text stays for 4 seconds, and its scale starts at 3 and shrinks by 3 per second
	 * to 1, reaching it after about 0.67 seconds.
	 */
	public static final float kEndGameTextDisplayTime = 4.0f;
	public static final float kEndGameTextFadeSpeed = 2.0f;
	public static final float kEndGameTextScaleSpeed = 3.0f;
	public static final float kEndGameTextInitialScale = 3.0f;
	
	public static final float kTextShadowOffset = 0.0035f;
	
	public static final float kBackgroundMusicFadeOutSpeed = 0.5f;
	
	/**
	 * Seconds each achievement stays up before the next one may show.
	 */
	public static final float kAchievementDisplayTime = 5.0f;
	
	/**
	 * Set in initFromFile from the view size, since they depend on screen dimensions that are not
	 * known at construction.
	 */
	public float kStreamIndicatorArrowTopScreenPadding = 0.f;
	public float kStreamIndicatorArrowBottomScreenPadding = 0.f;
	public float kStreamIndicatorArrowLeftScreenPadding = 0.f;
	public final float kStreamIndicatorArrowRightScreenPadding = kStreamIndicatorArrowLeftScreenPadding;
	public static final float kStreamIndicatorArrowScaleUpAnimSpeed = 5.0f;
	public static final float kStreamIndicatorArrowScaleDownAnimSpeed = 7.0f;
	public static final float kStreamIndicatorArrowMaxStretchSize = 1.7f;
	public static final float kStreamIndicatorArrowFadeSpeed = 1.0f;
	public static final float kStreamIndicatorArrowMinOpacity = 0.45f;
	
	
	/**
	 * Indices into Map.getTowerClassList(); the same numbers are the build menu slots, and the
	 * hotkey for each tower is its index plus one.
	 */
	public static final int kGatlingTowerIndex = 0;
	public static final int kGooTowerIndex = 1;
	public static final int kMissileTowerIndex = 2;
	public static final int kFlameTowerIndex = 3;
	public static final int kLightningTowerIndex = 4;
	public static final int kMortarTowerIndex = 5;
	/**
	 * Set by the configure button; renderWithElapsedTime then shows the loading bar and, after 370
	 * ms, calls exitToMenu and clears it.
	 */
	private boolean exitOnNextTick = false;

	/**
	 * When nonzero, a millisecond timestamp; updateWithElapsedTime switches to the score list once
	 * newHighScoreNotificationTimeout (3000 ms) has passed since it.
	 */
	private long newHighScoreNotificationTime = 0L;
	private static long newHighScoreNotificationTimeout = 3000L;
	private boolean mSwitchToHighScoreList = false;

	/**
	 * Bitmap digit font used for the hotkey digits and prices drawn next to the tower, sell and
	 * upgrade buttons.
	 */
	FontStrip mNumberFont = null;
	

	/**
	 * Puts the form into its "nothing selected" state, with every index at -1 and every HUD
	 * reference null; initFromFile repeats most of this reset after the base form loads, so the
	 * two lists must be kept in step.
	 */
	public GameHudForm() 
	{
		super();
		mAchievementQueue = null;
		mTowerCursor = null;
		mTowerCursorRangeIndicatorVisibility = 0.0f;
		mIsValidBuildLocation = false;
		mShowEndGameText = false;
		mTowerCursorIndex = -1;
		mSelectedTowerTileGridIndex = -1;
		mPreviouslySelectedTowerTileGridIndex = -1;
		mEndGameTextOverlay = null;
		mAchievementBox = null;
		mAchievementBoxParent = null;
		mModifyTowerMenu = null;
		mSellTowerButton = null;
		mUpgradeTowerButton = null;
		mPlaybackButton = null;
		mResourcesText = null;
		mHealthText = null;
		mScoreText = null;
		mStatusText = null;
		mStatusString = null;
		mStatusStringSaved = null;
		mStatusStringLastUpdate = null;
		mStatusTextCurrentOpacity = 0.0f;
		mStatusTextTargetOpacity = 0.0f;
		mStatusTextSavedOpacity = 0.0f;
		mAchievementTimer = 0.0f;
		mResourcesLastUpdate = -1;
		mHealthLastUpdate = -1;
		mScoreLastUpdate = -1;
		mViewPos =  new CGPoint();
		mViewPos.x = 0.0f;
		mViewPos.y = 0.0f;
		mPreviousViewPos =  new CGPoint();
		mPreviousViewPos.x = 0.0f;
		mPreviousViewPos.y = 0.0f;
		mKeyViewPos = new CGPoint( 0, 0 );
		mCursorPoint = new Point( 0, 0 );
		mMidPoint = new Point( 0, 0 );
		// mCursorPosition is going to be in TILE SPACE
		// by that i mean the x and y will be tilepos.x and tilepos.y
		mCursorPosition = new Point(1, 1);
		mFirstTouch = true;
		// The map graphics wrapper is bound to the shared canvas Graphics and to this form.
		mMapGraphics = new MapGraphics(Fieldrunners.mCanvas.getGraphics(),this);
		mNumberFont = new FontStrip( FontStrip.NUMBER_FONT );
	}
	
	/**
	 * Loads the base form, builds the flasher, sizes arrow padding, resets state, loads images,
	 * then caches buttons and overlays by their names and creates the HUD texts. Later methods
	 * find these elements only through the fields set here, so a name missing from the form file
	 * leaves its field null.
	 */
	public void initFromFile(java.lang.String filename, MapScreen view, UserInterface userInterface, java.lang.String viewMode)
	{
		super.initFromFile(filename, view, userInterface, viewMode);
		// The flasher starts as tower class 0; setCurrentTowerFlasher swaps its class when the
		// menu opens.
		TowerClass towerCursorClass = Map.getTowerClassList().elementAt(0);
		mTowerFlasher = new Tower(towerCursorClass, mView.mMap);
		mTowerFlasher.mTechLevel = new TechLevel(); // its own, for the build menu's range preview
		mTowerFlasherIndex = 0;
		
		mMapGraphics.screenWidth = mView.width();
		mMapGraphics.screenHeight = mView.height();
		
		// Example for a 240 by 320 view: top padding 16 + 28.8 = 44.8, bottom 16 + 49.92 = 65.92
		// and left 16 + 4.8 = 20.8 pixels.
		kStreamIndicatorArrowTopScreenPadding = 16.0f + (((float) mView.height())*0.09f);
		kStreamIndicatorArrowBottomScreenPadding = 16.0f + (((float) mView.height())*0.156f);
		kStreamIndicatorArrowLeftScreenPadding = 16.0f + (((float) mView.width())*0.02f);
		
		mAchievementQueue = new Vector();
		mTowerCursor = null;
		mTowerCursorRangeIndicatorVisibility = 0.0f;
		mIsValidBuildLocation = false;
		mShowEndGameText = false;
		mTowerCursorIndex = -1;
		mSelectedTowerTileGridIndex = -1;
		mPreviouslySelectedTowerTileGridIndex = -1;
		mEndGameTextOverlay = null;
		mAchievementBox = null;
		mAchievementBoxParent = null;
		mModifyTowerMenu = null;
		mSellTowerButton = null;
		mUpgradeTowerButton = null;
		mPlaybackButton = null;
		mResourcesText = null;
		mHealthText = null;
		mScoreText = null;
		mStatusText = null;
		mStatusString = null;
		mStatusStringSaved = null;
		mStatusStringLastUpdate = null;
		mStatusTextCurrentOpacity = 0.0f;
		mStatusTextTargetOpacity = 0.0f;
		mStatusTextSavedOpacity = 0.0f;
		mAchievementTimer = 0.0f;
		mResourcesLastUpdate = -1;
		mHealthLastUpdate = -1;
		mScoreLastUpdate = -1;
		mOpenMenu = false;
		mTowerButtonPressed = false;
		mModifyingTower = false;
		mViewPos =  new CGPoint();
		mViewPos.x = 0.0f;
		mViewPos.y = 0.0f;
		mArrowDirection = new Vector2f();
		mPreviousViewPos =  new CGPoint();
		mPreviousViewPos.x = 0.0f;
		mPreviousViewPos.y = 0.0f;
		mFirstTouch = true;
		
		// A failure is printed and play continues; because one try covers all seven loads, every
		// image after the failing one stays unloaded.
		try {
			mStreamArrow = Image.createImage("/UserInterface/stream_arrow.png");
			mStreamArrowDownLeft = Image.createImage("/UserInterface/stream_arrow_down_left.png");
			mStreamArrowLeft = Image.createImage("/UserInterface/stream_arrow_left.png");
			mStreamArrowUpLeft = Image.createImage("/UserInterface/stream_arrow_up_left.png");
			mStreamArrowUpRight = Image.createImage("/UserInterface/stream_arrow_up_right.png");
			mNiceCursor = Image.createImage("/UserInterface/cursor.png");
			mNaughtyCursor = Image.createImage("/UserInterface/cursorx.png");
	    } catch (Exception e) {
	    	System.out.println("bad arrow load");
	    	 e.printStackTrace();
	    }
		
		
		// Each button is matched by exact name; matching ones are cached or prepared, and the six
		// tower buttons get "$" plus their first tech level cost, so a cost of 20 gives "$20".
		for(int i=0; i<mButtonList.size(); i++)
		{
			Button button = (Button) mButtonList.elementAt(i);
			if(button.mName.compareTo("ModifyTower") == 0)
			{
				mModifyTowerMenu = button;
			}
			else if(button.mName.compareTo("SellTower") == 0)
			{
				mSellTowerButton = button;
				mSellTowerButton.mTrackTimer = 0.0f;
			}
			else if(button.mName.compareTo("UpgradeTower") == 0)
			{
				mUpgradeTowerButton = button;
				mUpgradeTowerButton.mTrackTimer = 0.0f;
			}
			else if(button.mName.compareTo("BuildParent") == 0)
			{
				mBuildTowerMenu = button;
				mBuildTowerMenu.mTrackParentPos = false;
			}
			else if(button.mName.compareTo("Playback") == 0)
			{
				mPlaybackButton = button;
			}
			else if(button.mName.compareTo("AchievementParent") == 0)
			{
				mAchievementBoxParent = button;
				// The achievement frame starts hidden and queueAchievement reveals it on the first
				// queued entry.
				mAchievementBoxParent.mIsHidden = true;
			}
			else if(button.mName.compareTo("Achievement") == 0)
			{
				mAchievementBox = button;
				mAchievementBox.mLabelColor = new Color(217, 255 ,86, 255);
			}
			else if(button.mName.compareTo("Configure") == 0)
			{
				mGearButton = button;
			}
			else if(button.mName.equals("FastForward"))
			{
				mFastForwardButton = button;
			}
			else if(button.mName.compareTo("GatlingTower") == 0)
			{
				int cost = ((TechLevel)Map.getTowerClassList().elementAt(kGatlingTowerIndex).mTechLevels.elementAt(0)).mCost;
				button.setLabelWithString("$" + cost);
			}
			else if(button.mName.compareTo("GooTower") == 0)
			{
				int cost = ((TechLevel)Map.getTowerClassList().elementAt(kGooTowerIndex).mTechLevels.elementAt(0)).mCost;
				button.setLabelWithString("$" + cost);
			}
			else if(button.mName.compareTo("MissileTower") == 0)
			{
				int cost = ((TechLevel)Map.getTowerClassList().elementAt(kMissileTowerIndex).mTechLevels.elementAt(0)).mCost;
				button.setLabelWithString("$" + cost);
			}
			else if(button.mName.compareTo("LightningTower") == 0)
			{
				int cost = ((TechLevel)Map.getTowerClassList().elementAt(kLightningTowerIndex).mTechLevels.elementAt(0)).mCost;
				button.setLabelWithString("$" + cost);
			}
			else if(button.mName.compareTo("FlameTower") == 0)
			{
				int cost = ((TechLevel)Map.getTowerClassList().elementAt(kFlameTowerIndex).mTechLevels.elementAt(0)).mCost;
				button.setLabelWithString("$" + cost);
			}
			else if(button.mName.compareTo("MortarTower") == 0)
			{
				int cost = ((TechLevel)Map.getTowerClassList().elementAt(kMortarTowerIndex).mTechLevels.elementAt(0)).mCost;
				button.setLabelWithString("$" + cost);
			}
			else if(button.mName.compareTo("TutorialParent") == 0)
			{
				// The tutorial frame is kept both hidden and disabled, so doHandleButtonPress and
				// doSetTowerBuild skip it.
				mTutorialParent = button;
				mTutorialParent.mIsHidden = true;		// hidden
				mTutorialParent.mIsDisabled = true;		// turned off
				mTutorialParent.mTrackParentPos = true;
			}
		}
		
		for(int i=0; i<mOverlayList.size(); i++)
		{
			Overlay overlay = (Overlay)mOverlayList.elementAt(i);
			if(overlay.mName.compareTo("VictoryText") == 0)
			{
				mVictoryTextOverlay = overlay;
			}
			else if(overlay.mName.compareTo("DefeatText") == 0)
			{
				mDefeatTextOverlay = overlay;
			}
		}
		
		// Texts start empty; their position and colour are set by updateDynamicTextWithElapsedTime
		// the first time each value differs from its cached copy.
		mResourcesText = new Text("", mView, 0.13f, 0.057f, tTextAlignmentType.kTextAlignmentType_Left, kHUDFontName, kHUDFontSize);
		mHealthText = new Text("", mView, 0.065f, 0.057f, tTextAlignmentType.kTextAlignmentType_Right, kHUDFontName, kHUDFontSize);
		mScoreText = new Text("", mView, 0.25f, 0.057f, tTextAlignmentType.kTextAlignmentType_Center, kHUDFontName, kHUDFontSize);
		mStatusText = new Text("", mView, 0.5f, 0.057f, tTextAlignmentType.kTextAlignmentType_Center, kHUDFontName, kHUDFontSize);

		// The tile cursor starts at the top-left corner of the build rectangle.
		mCursorPosition.x = mView.mMap.mMinBuildTileX;
		mCursorPosition.y = mView.mMap.mMinBuildTileY;
		
		// Makes the next renderWithElapsedTime call updateCamera once, so the view centres on the
		// new cursor.
		Can.FIX_THAT_SCROLL = true;
	}
	
	/**
	 * Requires initFromFile first, since the queue and the achievement frame are created there.
	 */
	public void queueAchievement(java.lang.String achievement)
	{
		mAchievementQueue.addElement(achievement);
		mAchievementBoxParent.mIsHidden = false;
	}
	
	/**
	 * World position is view position minus mViewPos; with mViewPos (-100, -40), view point (50,
	 * 60) maps to world (150, 100). A new point is returned and the argument is left unchanged.
	 */
	public CGPoint convertToWorldPosFromViewPos(CGPoint viewPos)
	{
		CGPoint worldPos = new CGPoint();
		worldPos.x = viewPos.x - mViewPos.x;
		worldPos.y = viewPos.y - mViewPos.y;
		
		return worldPos;
	}
	
	/**
	 * Inverse of convertToWorldPosFromViewPos: world (150, 100) with mViewPos (-100, -40) becomes
	 * view (50, 60).
	 */
	public CGPoint convertToViewPosFromWorldPos(float x, float y)
	{
		CGPoint viewPos = new CGPoint();
		viewPos.x = x + mViewPos.x;
		viewPos.y = y + mViewPos.y;
		
		return viewPos;
	}
	
	/**
	 * Starts a preview of tower type index at the view point vstart, provided no placed tower is
	 * selected and the player can pay for the first tech level. Any older preview is bought first,
	 * then a new Tower is centred on the tile under the point and its build validity is recorded
	 * for the cursor colour.
	 */
	public void buildTower(int index, Point vstart)
	{
		if(mSelectedTowerTileGridIndex != -1)
		{
			return;
		}
		Vector towerClassList = Map.getTowerClassList();
		// The index is clamped to the last class, so index 5 with four classes builds class 3.
		TowerClass towerClass = (TowerClass) towerClassList.elementAt(Math.min(index, towerClassList.size()-1));
		TechLevel techLevel = (TechLevel) towerClass.mTechLevels.elementAt(0);
		
		if(mView.mMap.mPlayer.mResources >= techLevel.mCost)
		{
			// An existing preview is committed by buying it before a new one replaces it.
			if(mTowerCursor != null)
			{
				mTowerCursor.setColor(255, 255, 255, 255);
				mView.mMap.buyTower(mTowerCursor);
				mTowerCursor = null;
			}
			
			mBuildTowerMenu.mTrackParentPos = true;
			
			CGPoint pos = new CGPoint();
			pos.x = vstart.x;
			pos.y = vstart.y;
			pos = convertToWorldPosFromViewPos(pos);
    
			int tileGridIndex = mView.mMap.getTileGridIndexForWorldPos((int)pos.x, (int)pos.y);
			// Only positive tile indices are accepted, so tile 0 and negative results leave no
			// preview.
			if(tileGridIndex > 0)
			{
				CGPoint worldPos = mView.mMap.getWorldPosFromTileGridIndex(tileGridIndex );	// build them ON the square
				
				Fieldrunners.mDisplay.vibrate( 10 );
				
				mTowerCursor = new Tower(towerClass, mView.mMap);
				// The tile's world position is its corner; adding half a tile centres the tower,
				// e.g. corner x 96 with 24-pixel tiles gives 108.
				mTowerCursor.mX = worldPos.x + ( mView.mMap.mTileWidth * 0.5f );
				mTowerCursor.mY = worldPos.y + ( mView.mMap.mTileHeight * 0.5f );	// build them ON the square
				mTowerCursor.mTileGridIndex = tileGridIndex;
				
				mTowerCursorRangeIndicatorVisibility = 0.0f;
				
				mIsValidBuildLocation = mView.mMap.isValidBuildLocation(mTowerCursor.mTileGridIndex);
			}
		}
	}

	/**
	 * Searches the 3 by 3 tiles around the point, limited to the build rectangle, for the tower
	 * whose tile centre is nearest. If none of them holds a tower, it returns the tile under the
	 * point itself, which callers must still test for a tower.
	 */
	public int findSelectedTowerAtWorldPos(float x, float y)	
	{
		int tileGridIndex = mView.mMap.getTileGridIndexForWorldPos((int)x, (int)y);
		
		Point tilePos = mView.mMap.getTilePosFromTileGridIndex(tileGridIndex);
		
		int closestTileGridIndex = tileGridIndex;
		float closestDist = Float.MAX_VALUE;
		
		for(int iX=Math.max(tilePos.x-1, mView.mMap.mMinBuildTileX); iX<=Math.min(tilePos.x+1, mView.mMap.mMaxBuildTileX); iX++)
		{
			for(int iY=Math.max(tilePos.y-1, mView.mMap.mMinBuildTileY); iY<=Math.min(tilePos.y+1, mView.mMap.mMaxBuildTileY); iY++)
			{
				int neighborTileGridIndex = mView.mMap.getTileGridIndexForTilePos(iX, iY);
		    
				if(mView.mMap.isTowerAtTileGridIndex(neighborTileGridIndex))
				{
					CGPoint testPosCGPoint = mView.mMap.getWorldPosFromTilePos(iX, iY);
					testPosCGPoint.x += mView.mMap.mTileWidth * 0.5f;
					testPosCGPoint.y += mView.mMap.mTileHeight * 0.5f;
		      
					float dist = (float) Math.sqrt((MathUtilities.SQUARE(testPosCGPoint.x - x) 
							+ MathUtilities.SQUARE(testPosCGPoint.y - y)));
					// Strict less-than keeps the first tower found at an equal distance, scanning
					// x outermost and y innermost.
					if(dist < closestDist)
					{
						closestTileGridIndex = neighborTileGridIndex;
						closestDist = dist;
					}
				}
			}
		}
		
		return closestTileGridIndex;
	}
	
	/**
	 * True only when the active button is the sell or upgrade button, which tells touchStart to
	 * keep the current tower selection.
	 */
	public boolean isModifyTowerButtonInFocus()
	{
		if(mActiveButton == mSellTowerButton || mActiveButton == mUpgradeTowerButton)
			return true;
		
		return false;
	}

	/**
	 * Starts the exit sequence: the loading bar timer begins now and any unbought preview is
	 * dropped without buying, so leaving never spends resources.
	 */
	public void onButtonPressConfigure (Button button, Point touch)
	{
		shouldShowLoadingBarNow = true; 
		loadingBarStartTime = System.currentTimeMillis();
		mPlayorResume = 0;
		
		if(mTowerCursor != null) {
			mTowerCursor.setColor(255, 255, 255, 255);
			mTowerCursor = null;
			mTowerCursorIndex = -1;
		}
		// The actual exit happens in renderWithElapsedTime after 370 ms, so the loading bar gets
		// drawn first.
		exitOnNextTick = true;
	}
	
	/**
	 * The state is set to paused before exitGame and to stopped after it; afterwards the
	 * fast-forward toggle is cleared and the next render recentres the camera.
	 */
	public void exitToMenu()
	{
		mView.mMap.mGameState = tGameState.kGameState_Paused;
		mView.mMap.exitGame();
		mFastForwardButton.mIsToggled = false;
		mView.mMap.mGameState = tGameState.kGameState_Stopped;
		
		Can.FIX_THAT_SCROLL = true;
		try {
			mUserInterface.switchToBackgroundFormWithName( UserInterface.kConfirmQuitGameFormNameID );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles between normal and double speed; any speed other than 1 becomes 1.
	 */
	public void onButtonPressFastForward(Button button, Point touch)
	{
		mView.mMap.mPlaybackSpeed = (mView.mMap.mPlaybackSpeed== 1) ? 2 : 1;
	}
	
	/**
	 * Any state other than running, stopped included, leads to unPauseGame; exceptions are
	 * swallowed, so mLastGameState is then left unchanged.
	 */
	public void onButtonPressPlayback(Button button, Point touch)
	{
		try{
			if(mView.mMap.mGameState == tGameState.kGameState_Running)
			{
				pauseGame();
			}
			else
			{
				unPauseGame();
			}
		
			mLastGameState = mView.mMap.mGameState;
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Each exit handler builds its tower type at the touch point, but only when no preview exists,
	 * so they never replace an unbought preview.
	 */
	public void onButtonExitBuildGatlingTower(Button button, Point touch)
	{
		if(mTowerCursor == null)
		{
			buildTower(kGatlingTowerIndex, touch);
		}
	}
	public void onButtonExitBuildGooTower(Button button, Point touch)
	{
		if(mTowerCursor == null)
		{
			buildTower(kGooTowerIndex, touch);		
		}
	}
	public void onButtonExitBuildMissileTower(Button button, Point touch)
	{
		if(mTowerCursor == null)
		{
			buildTower(kMissileTowerIndex, touch);	
		}
	}
	public void onButtonExitBuildLightningTower(Button button, Point touch)
	{
		if(mTowerCursor == null)
		{
			buildTower(kLightningTowerIndex, touch);	
		}
	}
	public void onButtonExitBuildFlameTower(Button button, Point touch)
	{
		if(mTowerCursor == null)
		{
			buildTower(kFlameTowerIndex, touch);			
		}
	}
	public void onButtonExitBuildMortarTower(Button button, Point touch)
	{
		if(mTowerCursor == null)
		{
			buildTower(kMortarTowerIndex, touch);		
		}
	}
	
	/**
	 * Each press handler records its tower type only if none is chosen yet; in the keypad path
	 * touchStart has already set the index, so the call mainly serves doSetTowerBuild's flag for
	 * the build.
	 */
	public void onButtonPressBuildGatlingTower(Button button, Point touch)
	{
		if(mTowerCursorIndex == -1)
		{
			mTowerCursorIndex = kGatlingTowerIndex;
		}
	}
	public void onButtonPressBuildGooTower(Button button, Point touch)
	{
		if(mTowerCursorIndex == -1)
		{
			mTowerCursorIndex = kGooTowerIndex;
		}
	}
	public void onButtonPressBuildMissileTower(Button button, Point touch)
	{
		if(mTowerCursorIndex == -1)
		{
			mTowerCursorIndex = kMissileTowerIndex;
		}
	}
	public void onButtonPressBuildLightningTower(Button button, Point touch)
	{
		if(mTowerCursorIndex == -1)
		{
			mTowerCursorIndex = kLightningTowerIndex;
		}
	}	
	public void onButtonPressBuildFlameTower(Button button, Point touch)
	{
		if(mTowerCursorIndex == -1)
		{
			mTowerCursorIndex = kFlameTowerIndex;
		}
	}
	public void onButtonPressBuildMortarTower(Button button, Point touch)
	{
		if(mTowerCursorIndex == -1)
		{
			mTowerCursorIndex = kMortarTowerIndex;
		}
	}
	
	
	/**
	 * Sells the selected tower, retracts the modify menu by setting mTrackParentPos and clears the
	 * selection; it does nothing when no tower is selected.
	 */
	public void onButtonPressSellTower(Button button, Point touch)
	{
		if(mSelectedTowerTileGridIndex != -1)
		{
			mView.mMap.sellTowerAtTileGridIndex(mSelectedTowerTileGridIndex);
			
			if(!mModifyTowerMenu.mTrackParentPos)
			{
			}
			
			// The modify menu is retracted whether or not it was showing.
			mModifyTowerMenu.mTrackParentPos = true;
			
			mSelectedTowerTileGridIndex = -1;
		}
	}
	
	/**
	 * Upgrades the selected tower and refreshes the sell and upgrade prices, which needs the
	 * index, before clearing the selection and retracting the menu.
	 */
	public void onButtonPressUpgradeTower(Button button, Point touch)
	{
		if(mSelectedTowerTileGridIndex != -1)
		{
			mView.mMap.upgradeTowerAtTileGridIndex(mSelectedTowerTileGridIndex);
			
			updateModifyTowerButtonLabelsForTowerAtTileGridIndex(mSelectedTowerTileGridIndex );
			
			mModifyTowerMenu.getClass();
				
			mModifyTowerMenu.mTrackParentPos = true;			
			mSelectedTowerTileGridIndex = -1;
		}
	}
	
	/**
	 * Returns the form to its idle state on close: normal speed, all three modes off and the
	 * cursor rectangle back to (48, 48) until updateCamera runs again.
	 */
	public void onFormClose ()
	{
		mView.mMap.mPlaybackSpeed = 1;
		
		mPlacingTower = false;
		mModifyingTower = false;
		mOpenMenu = false;
		mRectX = 36 + 12;
		mRectY = 36 + 12;
		
		mFirstDownMovement = true;
		mFirstUpMovement = true;
	}
	
	/**
	 * Chooses the music loop by map file name, and any other name starts no music here. End-game
	 * overlays and loading-bar state are cleared before the base form opens.
	 */
	public void onFormOpen()
	{
		// Force the user interface render style to match their setting
		if(mView.mMap.mGameplayMode == tGameplayMode.kGameplayMode_Classic)
		{
			switchUserInterfaceToClassicMode();
		}
		
		if(mView.mMap.mFilename.compareTo("grasslands") == 0 || mView.mMap.mFilename.compareTo("grasslands_extended") == 0)
			Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_GRASSLANDS);
		else if( mView.mMap.mFilename.compareTo("crossroads") == 0 || mView.mMap.mFilename.compareTo("crossroads_extended") == 0 )
			Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_CROSSROADS);
		else if( mView.mMap.mFilename.compareTo("drylands") == 0 || mView.mMap.mFilename.compareTo("drylands_extended") == 0 )
			Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_DRYLANDS);
		
		
		// Shows or hides the fast-forward button according to whether the feature is unlocked for
		// this map.
		showUnlockedGameplayFeatures();
		
		mShowEndGameText = false;
		mDefeatTextOverlay.mIsHidden = true;
		mVictoryTextOverlay.mIsHidden = true;
		shouldShowLoadingBarNow = false;
		mShowFirstBarImage = false;
		loadingBarStartTime  = 0;
		
		super.onFormOpen();
	}
	
	/**
	 * Draws the three HUD numbers and the status line, shadow first so the text lies on top, and
	 * advances the status fade.
	 */
	public void renderDynamicTextWithElapsedTime(Graphics g, float dt)
	{
		// Zero time while paused freezes the status fade, so a "PAUSED" message set with full
		// opacity stays up.
		if( mView.mMap.mGameState == tGameState.kGameState_Paused) {
			dt = 0.0f;
		}
		
	    if(mResourcesText != null)
	    {
	    	mResourcesText.renderShadowWithElapsedTime( g, dt, kTextShadowOffset );
	    	mResourcesText.renderWithElapsedTime( g, dt );
	    }
    
	    if(mHealthText != null)
	    {
	    	mHealthText.renderShadowWithElapsedTime( g, dt, kTextShadowOffset );
	    	mHealthText.renderWithElapsedTime( g, dt );
	    }
    
	    if(mScoreText != null)
	    {
	    	mScoreText.renderShadowWithElapsedTime( g, dt, kTextShadowOffset );
	    	mScoreText.renderWithElapsedTime( g, dt );
	    }
    
		if(mStatusText != null)
		{
			float textOpacity = 0.f;
	
			// Rising phase: current grows to target and then target drops to 0. With the default 3
			// s display, current runs 0 to 1.5 and back to 0; alpha is min(current, 0.4) / 0.4, so
			// the text is fully opaque from 0.4 s until 0.4 s before the end.
			if(mStatusTextCurrentOpacity < mStatusTextTargetOpacity)
			{
				mStatusTextCurrentOpacity += dt;
				
				if(mStatusTextCurrentOpacity >= mStatusTextTargetOpacity)
				{
					mStatusTextCurrentOpacity = mStatusTextTargetOpacity;
					mStatusTextTargetOpacity = 0;
				}
				
				textOpacity = Math.min(mStatusTextCurrentOpacity, kStatusTextFadeInTime) / kStatusTextFadeInTime;
			}
			else
			{
				// Falling phase: current shrinks but not below target, and alpha falls to 0 over
				// the last 0.4 seconds.
				mStatusTextCurrentOpacity -= dt;
				mStatusTextCurrentOpacity = Math.max(mStatusTextCurrentOpacity, mStatusTextTargetOpacity);
				
				textOpacity = Math.min(mStatusTextCurrentOpacity, kStatusTextFadeOutTime ) / kStatusTextFadeOutTime;
			}
			
			if(textOpacity > 0.001f)
			{
				mStatusText.mAlpha = (int) (textOpacity * 255 );
		
				mStatusText.renderShadowWithElapsedTime( g, dt, kTextShadowOffset );
				mStatusText.renderWithElapsedTime( g, dt );
			}
			else
			{
				// Once invisible the string is dropped, so the next setStatusString starts a new
				// fade-in from zero.
				mStatusString = null;
			}
		}
	}
	
	/**
	 * Scales the victory or defeat overlay and fades it in, then draws its texture.
	 */
	public void renderEndGameTextWithElapsedTime(Graphics g, float dt)
	{
	    mEndGameTextOverlay.mHalfWidth = mEndGameTextOverlayHalfWidth * mEndGameTextScale;
	    mEndGameTextOverlay.mHalfHeight = mEndGameTextOverlayHalfHeight * mEndGameTextScale;
	    
	    Color color = mEndGameTextOverlay.mColor;
	    // Alpha is 255 times (4 - timer) * 2 clamped to 0..1: at timer 3.75 it is 127, and from
	    // 3.5 down it is 255.
	    color.setA(((int)(255.0f * Math.max(Math.min(((kEndGameTextDisplayTime-mEndGameTextDisplayTimer)*2.0f), 1.0f), 0.0f))));
	    mEndGameTextOverlay.mColor = color;
	    
	    int imageX = ( Fieldrunners.mCanvas.getWidth() - mView.mLoadingImage.getWidth() ) / 2;
		int imageY = ( Fieldrunners.mCanvas.getHeight() - mView.mLoadingImage.getHeight() ) / 2;

	    if( mEndGameTextOverlay.mTextureImage != null )
		{
	    	g.drawImage( mEndGameTextOverlay.mTextureImage, imageX, imageY, 0 );
		}
	}
	
	
	/**
	 * Draws one arrow per stream of the announced wave, pointing from its path's first spawn tile
	 * toward the screen centre and kept inside the on-screen arrow bounds.
	 */
	public void renderStreamIndicatorArrowsWithElapsedTime(Graphics g, float dt)
	{
		// Nothing is drawn for an out-of-range wave index, for a map with fewer than two paths, or
		// when the map turns the arrows off.
		if(mView.mMap.mStreamIndicatorWaveIndex < 0 || mView.mMap.mStreamIndicatorWaveIndex >= mView.mMap.mWaves.size()
			|| mView.mMap.mPathList.size() <= 1|| !mView.mMap.mShowStreamIndicatorArrows)
		{
			return;
		}
    
	    Wave streamIndicatorWave = mView.mMap.mWaves.elementAt(mView.mMap.mStreamIndicatorWaveIndex);
	    
	    if(streamIndicatorWave == null)
	    {
	    	System.out.println("null wave");
	    	return;
	    }

	    for(int streamIter=0; streamIter<streamIndicatorWave.mStreams.size(); streamIter++ )
	    {
	    	Stream currStream = (Stream)streamIndicatorWave.mStreams.elementAt(streamIter);      
	    	
	    	Path path = mView.mMap.mPathList.elementAt(currStream.mPathIndex);
	    	// Only the first spawn tile of each path places an arrow.
	    	Integer spawnTileGridIndex = (Integer)path.mSpawnTiles.elementAt(0);
	    	
	    	Point tilePos = mView.mMap.getTilePosFromTileGridIndex(spawnTileGridIndex.intValue());
	    	
	    	// The tile's world corner is converted to view space before clamping.
	    	mClampedSpawnViewPos = convertToViewPosFromWorldPos((tilePos.x * mView.mMap.mTileWidth),(tilePos.y * mView.mMap.mTileHeight));
	    	mSpawnViewPos = mClampedSpawnViewPos;
	    	
	    	// Example: a spawn at view (400, 160) is clamped to x 216, giving direction (-96, 0),
	    	// which normalises to (-1, 0).
	    	if(mClampedSpawnViewPos.x < LEFTMOST_ARROW_LOCATION)
	    	{
	    		mClampedSpawnViewPos.x = LEFTMOST_ARROW_LOCATION;
	    	}
	    	if(mClampedSpawnViewPos.x > RIGHTMOST_ARROW_LOCATION)
	    	{
	    		mClampedSpawnViewPos.x = RIGHTMOST_ARROW_LOCATION;
	    	}
	    	if(mClampedSpawnViewPos.y < UPMOST_ARROW_LOCATION)
	    	{
	    		mClampedSpawnViewPos.y = UPMOST_ARROW_LOCATION;
	    	}
	    	if(mClampedSpawnViewPos.y > BOTTOMMOST_ARROW_LOCATION)
	    	{
	    		mClampedSpawnViewPos.y = BOTTOMMOST_ARROW_LOCATION;
	    	}

			// direction from the spawn point toward the screen center
			mArrowDirection.x = 120 - mClampedSpawnViewPos.x;
			mArrowDirection.y = 160 - mClampedSpawnViewPos.y;
			mArrowDirection.normalize();

			// RENDER THE ARROWS
			// pick the arrow image by the direction's quadrant
			if(  mArrowDirection.x < 0.2 ) {
					// x below -0.4 selects the up-right image, as in the example above; the rest
					// of this branch uses the default arrow, and this branch shifts images 15 px
					// left and 3 px up.
					if(mArrowDirection.x < -0.4f)
					{
						if(mStreamArrowUpRight != null)
						{
							g.drawImage( mStreamArrowUpRight, ( int )mClampedSpawnViewPos.x-15, ( int )(mClampedSpawnViewPos.y)-3, Graphics.HCENTER | Graphics.VCENTER );
						}
					}
					else
					{
						if(mStreamArrow != null)
						{
							g.drawImage(mStreamArrow, ( int )mClampedSpawnViewPos.x-15, ( int )(mClampedSpawnViewPos.y)-3, Graphics.HCENTER | Graphics.VCENTER );
						}
					}
			}
			else if( mArrowDirection.y > 0.383  )
			{
				// For x of at least 0.2, y picks the image; a spawn clamped to (20, 100) gives
				// direction (0.857, 0.514), so y above 0.383 selects the up-left image. These
				// three images are shifted 15 px up.
				if(mStreamArrowUpLeft != null)
				{
					g.drawImage( mStreamArrowUpLeft, ( int )(mClampedSpawnViewPos.x), ( int )(mClampedSpawnViewPos.y)-15, Graphics.HCENTER | Graphics.VCENTER );
				}
			}
			else if( mArrowDirection.y < -0.383 )
			{
				if(mStreamArrowDownLeft != null)
				{
					g.drawImage( mStreamArrowDownLeft, ( int )(mClampedSpawnViewPos.x), ( int )(mClampedSpawnViewPos.y)-15, Graphics.HCENTER | Graphics.VCENTER );
				}
			}
			else
			{
				if(mStreamArrowLeft != null)
				{
					g.drawImage( mStreamArrowLeft, ( int )(mClampedSpawnViewPos.x), ( int )(mClampedSpawnViewPos.y)-15, Graphics.HCENTER | Graphics.VCENTER );
				}
			}
	    }
	}
	/**
	 * While a tower type is chosen, the range fades in, red when the tile is invalid. Once the
	 * index returns to -1 it fades out, and at zero the preview is bought and cleared; this is how
	 * a placement confirmed on a valid tile is finally paid for.
	 */
	public void renderTowerCursorWithElapsedTime(Graphics g, float dt)
	{
		if(mTowerCursor != null) 
		{
			if(mTowerCursorIndex >= 0) 
			{	
				// Range vertex buffers are rebuilt only at the start of a fade-in, while the level
				// is still near zero.
				if( mTowerCursorRangeIndicatorVisibility < 0.001f ) 
				{
					TowerClass.initRangeIndicatorVertexBuffersWithTower(mTowerCursor);
				}
	    	
				mTowerCursorRangeIndicatorVisibility += dt * kRangeIndicatorFadeSpeed;
				mTowerCursorRangeIndicatorVisibility = Math.min( mTowerCursorRangeIndicatorVisibility, 1.0f );
	    	
				if( mIsValidBuildLocation ) 
				{
					mTowerCursor.setColor(255, 255, 255, 255);
				}
				else
				{
					mTowerCursor.setColor(255, 0 , 0, 255);
				}
				
				TowerClass.renderRangeIndicatorWithTower(mMapGraphics, mTowerCursor, mTowerCursorRangeIndicatorVisibility, !mIsValidBuildLocation );

				// Blink: the preview is drawn only while bit 8 of totalTime is clear, so it shows
				// for 256 ms and hides for the next 256 ms.
				if((totalTime & 0x100) == 0 )
					mTowerCursor.renderWithElapsedTime( mMapGraphics, 0.0f );
			}
			else
			{
				// Fade-out branch, reached after checkIfTowerDone resets the index because
				// placement ended on a valid tile.
				mTowerCursorRangeIndicatorVisibility -= dt * kRangeIndicatorFadeSpeed;
				mTowerCursorRangeIndicatorVisibility = Math.max( mTowerCursorRangeIndicatorVisibility, 0.0f );
		    
				TowerClass.renderRangeIndicatorWithTower(mMapGraphics, mTowerCursor, mTowerCursorRangeIndicatorVisibility, false );


				if((totalTime & 0x100) == 0 )
					mTowerCursor.renderWithElapsedTime(mMapGraphics, 0.0f );
		    
				// After 0.2 seconds of fading the preview is bought, and both the cursor and the
				// index are cleared.
				if( mTowerCursorRangeIndicatorVisibility <= 0.0f ) 
				{
					mTowerCursor.setColor(255, 255, 255, 255);

					mView.mMap.buyTower(mTowerCursor);
					mTowerCursor = null;
					mTowerCursorIndex = -1;
				}
			}
	    
			mRenderDone = true;
		}
	}
	
	/**
	 * Used while the build menu is closed, so only the achievement frame and box are drawn, with
	 * their labels.
	 */
	public void renderSpecialButtonsWithElapsedTime(Graphics g, float dt)
	{
		for(int i=0; i<mButtonList.size(); i++)
		{
			Button button = (Button) mButtonList.elementAt(i);
			if( button.mName.equals("AchievementParent") || button.mName.equals("Achievement" )) 
			{
				button.mSkipLabelDraw = false;
				button.renderWithElapsedTime(g,dt);
			}
		}
	}
	
	/**
	 * Draws the six tower buttons of the open build menu with their own labels suppressed, then
	 * writes the hotkey digit and the price with the digit font beside each button.
	 */
	public void renderButtonsWithElapsedTime(Graphics g, float dt)
	{
		//Skip the labels because the can't be rendered like this
		//first draw and then draw the lables
		int mx=0;
		// Label positions are fractions scaled to a 240 by 320 screen; a button without label text
		// reuses the previous button's position.
		int my=0;
		for(int i=0; i<mButtonList.size(); i++)
		{
			Button button = (Button) mButtonList.elementAt(i);
			//always store my and my at 240,320
			if(button.mLabelText != null)
			{
				// The digit sits 8 px left and 12 px above the label point, and the price 7 px
				// right and 16 px below.
				g.setColor( 0, 0, 0 );
				mx = (int)(button.mLabelText.x * 240);
				my = (int)(button.mLabelText.y * 320);
			}			
			
			// hotkey digit position, then price position
			int digitX = mx-8;
			int digitY = my-12;
			int priceX = mx+7;
			int priceY = my+16;
			
			// The digit drawn is the tower class index plus one (Flame 3 → "4", Lightning 4 →
			// "5"), the same order as KEY_1 to KEY_6 in touchStart.
			if(button.mName.equals("GatlingTower"))
			{
				button.mSkipLabelDraw = true;
				button.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "1" , digitX, digitY );
				mNumberFont.DrawString(g, button.mLabelText.mString, priceX, priceY);
			}
			
			if(button.mName.equals("GooTower"))
			{
				button.mSkipLabelDraw = true;
				button.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "2" , digitX, digitY );
				mNumberFont.DrawString(g, button.mLabelText.mString, priceX, priceY);
			}
			
			if(button.mName.equals("MissileTower"))
			{
				button.mSkipLabelDraw = true;
				button.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "3" , digitX, digitY );
				mNumberFont.DrawString(g, button.mLabelText.mString, priceX, priceY );
			}
			
			if(button.mName.equals("LightningTower"))
			{
				button.mSkipLabelDraw = true;
				button.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "5" , digitX, digitY );
				mNumberFont.DrawString(g, button.mLabelText.mString, priceX, priceY );
			}
			
			if(button.mName.equals("FlameTower"))
			{
				button.mSkipLabelDraw = true;
				button.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "4" , digitX, digitY );
				mNumberFont.DrawString(g, button.mLabelText.mString, priceX, priceY);
			}
			
			if(button.mName.equals("MortarTower"))
			{
				button.mSkipLabelDraw = true;
				button.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "6" , digitX, digitY );
				// The mortar price is shifted 5 px further left than the others.
				mNumberFont.DrawString(g, button.mLabelText.mString, priceX-5, priceY );
			}
		}	
	}
	
	/**
	 * Frame entry point that renders every layer in a fixed order: map, selection range, stream
	 * arrows, form, overlays, texts, end-game text and tower cursor. After those come the build
	 * menu or achievements, modify buttons, HUD buttons, flasher, cursor image and finally the
	 * exit loading bar.
	 */
	public void renderWithElapsedTime(Graphics g, float dt)
	{
		// Compound assignment to the int truncates each frame: dt 0.0166 adds 16 ms. The blink
		// checks read bit 8 of this counter.
		totalTime += dt * 1000;
		// The post-decrement counts frames while a restart is pending, and music restarts on the
		// frame the counter was already at or below zero; here an unknown map name falls back to
		// the drylands loop.
		if(Can.SOUNDPLAYER.mNeedSoundRestart && Can.SOUNDPLAYER.mNeedSoundRestartCount-- <= 0) {
			if(mView.mMap.mFilename.compareTo("grasslands") == 0 || mView.mMap.mFilename.compareTo("grasslands_extended") == 0)
				Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_GRASSLANDS);
			else if( mView.mMap.mFilename.compareTo("crossroads") == 0 || mView.mMap.mFilename.compareTo("crossroads_extended") == 0 )
				Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_CROSSROADS);
			else
				Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_DRYLANDS);
			
			Can.SOUNDPLAYER.mNeedSoundRestart = false;
		}

		// Runs the camera update once per request and then clears the flag.
		if( Can.FIX_THAT_SCROLL ) {
			updateCamera();
			Can.FIX_THAT_SCROLL = false;
		}
		
		//Render the map and towers there within
		mView.mMap.updateWithElapsedTime(dt * mView.mMap.mPlaybackSpeed);
		mView.mMap.renderWithElapsedTime(mMapGraphics, dt * mView.mMap.mPlaybackSpeed);
		

		// The modify menu shows at a tower, so that tower's range fades in and the tower is drawn
		// again on top of the range.
		if(!mModifyTowerMenu.mTrackParentPos)
		{
			Tower selectedTower = mView.mMap.getTowerAtTileGridIndex(mSelectedTowerTileGridIndex);
			if(selectedTower != null)
			{
				// Buffers are rebuilt at the start of a fade or when the selection moved to
				// another tower.
				if((mTowerCursorRangeIndicatorVisibility < 0.001f) || (mPreviouslySelectedTowerTileGridIndex != mSelectedTowerTileGridIndex))
				{
					TowerClass.initRangeIndicatorVertexBuffersWithTower(selectedTower);
				}
			
				mTowerCursorRangeIndicatorVisibility += dt * kRangeIndicatorFadeSpeed;
				mTowerCursorRangeIndicatorVisibility = Math.min( mTowerCursorRangeIndicatorVisibility, 1.0f );
			
				TowerClass.renderRangeIndicatorWithTower(mMapGraphics, selectedTower, mTowerCursorRangeIndicatorVisibility, false );
			
				selectedTower.renderWithElapsedTime(mMapGraphics, 0.0f);
			}
	    	
			// Saved every frame the menu is shown, for change detection and for the fade-out after
			// deselection.
			mPreviouslySelectedTowerTileGridIndex = mSelectedTowerTileGridIndex;
		}
		else if((mTowerCursor == null) && (mPreviouslySelectedTowerTileGridIndex != -1))
		{
			// After deselection, and only while no preview exists, the old tower's range fades out
			// over 0.2 s.
			mTowerCursorRangeIndicatorVisibility -= dt * kRangeIndicatorFadeSpeed;
			mTowerCursorRangeIndicatorVisibility = Math.max( mTowerCursorRangeIndicatorVisibility, 0.0f );
			
			if(mTowerCursorRangeIndicatorVisibility > 0.0f)
			{
				Tower previouslySelectedTower = mView.mMap.getTowerAtTileGridIndex(mPreviouslySelectedTowerTileGridIndex);
				if(previouslySelectedTower != null)
				{
					TowerClass.renderRangeIndicatorWithTower(mMapGraphics, previouslySelectedTower, mTowerCursorRangeIndicatorVisibility, false);
					previouslySelectedTower.renderWithElapsedTime(mMapGraphics, 0.0f);
				}
			}
		}
		
		renderStreamIndicatorArrowsWithElapsedTime(g, dt);
		
	    // Overlay-type forms skip the base form drawing.
	    if(mFormType != tFormType.kFormType_Overlay)
	    {
	    	super.renderForm(g);
	   	}
	    
	    //Render Overlays
	    renderOverlays(g);
	    
		// Texts are drawn after the overlays so they stay on top.
		renderDynamicTextWithElapsedTime(g,dt);
		
		if (mShowEndGameText) 
		{
			renderEndGameTextWithElapsedTime(g,dt);
		}
		
		// The tower preview is drawn after the HUD text layer.
		renderTowerCursorWithElapsedTime(g,dt);
		
		

		// While the menu is open the flasher follows the cursor centre in world space: screen
		// corner plus 12, minus mViewPos.
		if(mOpenMenu)
		{
			mTowerFlasher.mX = mRectX + 12 - mViewPos.x;
			mTowerFlasher.mY = mRectY + 12 - mViewPos.y;
			mTowerFlasher.mTileGridIndex = mView.mMap.getTileGridIndexForWorldPos((int) mTowerFlasher.mX, (int) mTowerFlasher.mY);
			
			// The flasher's range and the flasher itself appear only when resources exceed 4; the
			// range is tinted red on an invalid tile.
			if(mView.mMap.mPlayer.mResources > 4)
			{
				TowerClass.renderRangeIndicatorWithTower(mMapGraphics, mTowerFlasher, mTowerCursorRangeIndicatorVisibility, !mView.mMap.isValidBuildLocation(mTowerFlasher.mTileGridIndex));
			}
			
			renderButtonsWithElapsedTime(g, dt);
		}
		else
		{
			renderSpecialButtonsWithElapsedTime(g, dt);
		}
		
		// In modify mode the sell and upgrade buttons are drawn with their labels suppressed, with
		// the prices written in the digit font and a "9" hotkey beside upgrade, since KEY_9
		// upgrades.
		if(mModifyingTower)
		{
			g.setColor( 0, 0, 0 );
			
			// Both are skipped while hidden or when they have no label.
			if(mUpgradeTowerButton.mLabelText != null && !mUpgradeTowerButton.mIsHidden)
			{
				int mx = (int)(mUpgradeTowerButton.mLabelText.x * 240);
				int my = (int)(mUpgradeTowerButton.mLabelText.y * 320);

				int upgradeDigitX = mx-6;
				int upgradeDigitY = my-9;
				mx = mx+3;
				my = my+19;
				mUpgradeTowerButton.mSkipLabelDraw = true;
				mUpgradeTowerButton.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, "9" , upgradeDigitX, upgradeDigitY );
				mNumberFont.DrawString(g, mUpgradeTowerButton.mLabelText.mString, mx, my );
			}
			if(mSellTowerButton.mLabelText != null && !mSellTowerButton.mIsHidden)
			{
				int mx = (int)(mSellTowerButton.mLabelText.x * 240);
				int my = (int)(mSellTowerButton.mLabelText.y * 320);

				mx = mx-2;
				my = my+19;
				mSellTowerButton.mSkipLabelDraw = true;
				mSellTowerButton.renderWithElapsedTime(g, dt);
				mNumberFont.DrawString(g, mSellTowerButton.mLabelText.mString, mx, my );
				
			}
		}
		
		// HUD buttons are drawn last among the buttons, so they stay above the menu.
		if(mGearButton != null)
			mGearButton.renderWithElapsedTime(g,dt);
		
		if(mPlaybackButton != null)
			mPlaybackButton.renderWithElapsedTime(g,dt);
		
		if(mFastForwardButton != null && !mFastForwardButton.mIsHidden)
			mFastForwardButton.renderWithElapsedTime(g,dt);
		
		// draw tower flasher
		int cursorTileGridIndex = mView.mMap.getTileGridIndexForTilePos(mCursorPosition.x, mCursorPosition.y);

		// The flasher blinks with the same 256 ms rhythm as the tower preview.
		if(mOpenMenu) {
			if((totalTime & 0x100) == 0) {
				if(mView.mMap.mPlayer.mResources > 4)
					mTowerFlasher.renderWithElapsedTime(mMapGraphics, dt);
			}
		}
		
		// No cursor image is drawn while the end-game text is showing.
		if( !mShowEndGameText )
		{
			// The rejecting cursor appears only with a preview present; the tile is taken from the
			// tile-space cursor, not from the preview.
			if( !mView.mMap.isValidBuildLocation(cursorTileGridIndex) && mTowerCursor != null )
			{
				g.drawImage( mNaughtyCursor, mRectX + 12, mRectY + 12, Graphics.HCENTER | Graphics.VCENTER );
			}
			else
			{
				g.drawImage( mNiceCursor, mRectX + 12, mRectY + 12, Graphics.HCENTER | Graphics.VCENTER );
			}
		}
		// The exit sequence draws the bar over everything for 370 ms before leaving.
		if( exitOnNextTick ) {
			// The loading image is centred on the canvas and the bar is clipped to grow from its
			// left edge.
			if (shouldShowLoadingBarNow) {

				int imageX = ( Fieldrunners.mCanvas.getWidth() - mView.mLoadingImage.getWidth() ) / 2;
				int imageY = ( Fieldrunners.mCanvas.getHeight() - mView.mLoadingImage.getHeight() ) / 2;
				
			
				g.drawImage( mView.mLoadingImage, imageX, imageY, 0 );
			
				// The clip is 10 px high and 150 px × elapsed / 370 ms wide, e.g. 75 px after 185 ms.
				// 370 ms is also the delay after which the exit below runs.
				g.setClip( imageX + 25, imageY + 17, ( int )( 150f * ( ( System.currentTimeMillis() - loadingBarStartTime ) / 370f ) ), 10 );

				// The two bar images alternate on every drawn frame.
				if( mShowFirstBarImage ) {
					g.drawImage( mView.mLoadingBar, imageX, imageY, 0 );
					mShowFirstBarImage = false;
				} else {
					g.drawImage( mView.mLoadingBar2, imageX, imageY, 0 );
					mShowFirstBarImage = true;
				}

				// The clip is restored to the whole view, so later drawing is not cut off.
				g.setClip( 0, 0, Can.VIEW_X, Can.VIEW_Y );
			}
			
			// The zero check means a start time of 0 never triggers the exit; once 370 ms have
			// passed the exit runs and the sequence state is cleared.
			if( loadingBarStartTime != 0 && System.currentTimeMillis() - loadingBarStartTime > 370 ) {
				shouldShowLoadingBarNow  = false; 
				loadingBarStartTime = 0;
				exitToMenu(); 
				exitOnNextTick = false;
			}
		}
	}
	
	/**
	 * Draws the visible overlays that have a texture, leaving out the victory and defeat text.
	 */
	public void renderOverlays(Graphics g)
	{
		if(!mOverlayList.isEmpty())
		{
			int count = mOverlayList.size();
	    
			for(int i=0 ; i<count   ; i++)
			{
				Overlay currOverlay = (Overlay)mOverlayList.elementAt(i);
				// the end game text is drawn separately
				if((!currOverlay.mName.equals("DefeatText")) && (!currOverlay.mName.equals("VictoryText")))
				{
					// only draw visible ones
					if((!currOverlay.mIsHidden) && (currOverlay.mTextureImage != null))
					{ 
						int xCenter = (int)(Fieldrunners.mCanvas.getWidth()*currOverlay.mCenterX);
						int yCenter = (int)(Fieldrunners.mCanvas.getHeight()*currOverlay.mCenterY);
				    
						 // With a centred anchor, mCenterX and
						 // mCenterY, as fractions of the canvas, place the image's centre.
						 g.drawImage(currOverlay.mTextureImage, xCenter, yCenter, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		}
	}
	
	/**
	 * Each field passes through SERIALIZE and takes its return value, so one call order handles
	 * both save and load; view x, view y, cursor x and cursor y must stay in this order.
	 */
	public void serializeWithBinaryFile(GameState filePtr) 
	{
		mViewPos.x = filePtr.SERIALIZE( mViewPos.x );
		mViewPos.y = filePtr.SERIALIZE( mViewPos.y );
		
		mCursorPosition.x = filePtr.SERIALIZE( mCursorPosition.x );
		mCursorPosition.y = filePtr.SERIALIZE( mCursorPosition.y );
		
		// A loaded game comes back paused: display time 0 and saveCurrent hold the text at full
		// opacity while the paused frame time is zero.
		if(filePtr.isLoading())
		{
			setStatusString("Paused", 0.0f, true);
			mPlaybackButton.mIsToggled = true;
		}
		
		// Cleared so the first key press after a load is handled as a normal press.
		mFirstTouch = false;
		
		// The restored view offset is clamped to the map image.
		updateView();
	}
	
	/**
	 * Handles the select key in three ways: it ends a placement, builds the tower picked in the
	 * open menu, or else acts on the tile under the cursor middle by opening modify mode, applying
	 * sell or upgrade, or opening the menu.
	 */
	public void pressedSelect(Point vstart) 
	{
		// The cursor middle is the tile point used for tower lookups.
		mKeyViewPos.x = mRectX + mRectMidDelta;
		mKeyViewPos.y = mRectY + mRectMidDeltay;			
		CGPoint pos = convertToWorldPosFromViewPos( mKeyViewPos );
		
		if( mPlacingTower ) 
		{
			// Ending placement here lets touchStart's checkIfTowerDone reset the index, after
			// which the preview fades out and is bought, or it is dropped if the tile was invalid.
			mPlacingTower = false;
		}
		else if( mOpenMenu )
		{
			// build the tower picked in the menu
			mTowerCursorIndex = mSelectButtonPos;
			// Menu position equals the tower class index. The name chosen here lets
			// doSetTowerBuild find the matching button, whose press sets mTowerButtonPressed, and touchStart
			// then builds at the cursor's middle.
			switch(mTowerCursorIndex)
			{
			case kGatlingTowerIndex:
				mTowerKeyPressed = "GatlingTower";
				break;
			case kGooTowerIndex:
				mTowerKeyPressed = "GooTower";
				break;
			case kMissileTowerIndex:
				mTowerKeyPressed = "MissileTower";
				break;
			case kFlameTowerIndex:
				mTowerKeyPressed = "FlameTower";
				break;
			case kLightningTowerIndex:
				mTowerKeyPressed = "LightningTower";
				break;
			case kMortarTowerIndex:
				mTowerKeyPressed = "MortarTower";
				break;
			default:
				break;
			}
			// If the picked tower button is hidden or disabled, doSetTowerBuild finds no match and
			// no preview is started, although placement mode is still entered.
			doSetTowerBuild(vstart);
			mPlacingTower = true;
			mOpenMenu = false;
		}
		else 
		{
			int tileGridIndex = mView.mMap.getTileGridIndexForWorldPos((int)pos.x, (int)pos.y);    
		
			//Modify mode
			if(mView.mMap.isTowerAtTileGridIndex( tileGridIndex ) && !mModifyingTower) 
			{	
				// The first select on a tower only opens modify mode; touchStart's tail then
				// places the sell/upgrade menu.
				mModifyingTower = true;
			}
			// if the user presses it again
			else if(mModifyingTower)
			{
				// which one button is it?
				if(mSellTowerButton.mState == tButtonState.kButtonState_Selected)
					onButtonPressSellTower(mSellTowerButton, vstart);
		
				// The second select applies whichever of sell or upgrade the left and right keys
				// marked Selected, then resets both buttons and leaves modify mode.
				if(mUpgradeTowerButton.mState == tButtonState.kButtonState_Selected)
					onButtonPressUpgradeTower(mUpgradeTowerButton, vstart);
			
				mSellTowerButton.mState = tButtonState.kButtonState_Enabled;
				mUpgradeTowerButton.mState = tButtonState.kButtonState_Enabled;
			
				mModifyingTower = false;
			}
			else if(!mOpenMenu) 
			{
				// Select on an empty tile opens the menu at slot 0 and highlights the gatling
				// button when it is affordable.
				mOpenMenu = true;
				mSelectButtonPos = 0;
				setCurrentTowerFlasher();
				
				activateButton();
			}
		}
	}
	
	/**
	 * Shows a message for the default 3 seconds without saving the current one.
	 */
	public void setStatusString(java.lang.String statusString)
	{
		setStatusString(statusString, kStatusTextDisplayTime, false);
	}
	
	/**
	 * Three cases. null restores the saved message and its fade level and lets it fade out. A new
	 * text replaces the old one and restarts the hold time, and saveCurrent first stores the
	 * current message for a later null call. Exceptions are swallowed.
	 */
	public void setStatusString(java.lang.String statusString, float displayTime, boolean saveCurrent)
	{
		try{
			// Restoring starts from the saved level with a target of 0, so the restored text fades
			// out.
			if(statusString == null)
			{
				mStatusTextCurrentOpacity = mStatusTextSavedOpacity;
				mStatusTextTargetOpacity = 0.0f;
				
				mStatusString = mStatusStringSaved;
				mStatusStringSaved = null;
			}
			else
			{   
				// With nothing showing, the fade starts at zero; displayTime 3 gives a target of
				// 1.5.
				if(mStatusString == null)
				{
					mStatusTextTargetOpacity = displayTime * 0.5f;
					mStatusTextCurrentOpacity = 0.0f; // fades in
				}
				
				if(saveCurrent)
				{
					mStatusTextSavedOpacity = mStatusTextCurrentOpacity;
					mStatusStringSaved = null;
					mStatusStringSaved = mStatusString;
					// A saved-over message jumps to at least 1, which is past the 0.4 fade time,
					// so it shows at full strength right away.
					mStatusTextCurrentOpacity = Math.max(1.0f, mStatusTextCurrentOpacity);
				}
				
				// Repeating the same text keeps the current timers, so a repeated message neither
				// restarts nor extends its fade.
				if(mStatusString != null)
				{
					if(mStatusString.compareTo(statusString) != 0)
					{
						if(mStatusString != null)
							mStatusString = null;
					 
						mStatusString = (statusString != null) ? statusString : null;
					 
						// A different text takes the new hold time while keeping the current fade
						// level.
						mStatusTextTargetOpacity = displayTime * 0.5f;
					}
				}
				else
				{
					mStatusString = (statusString != null) ? statusString : null;
					mStatusTextTargetOpacity = displayTime * 0.5f;
				}
			}	
		}catch (Exception e){}
	}
	
	/**
	 * Hides the HUD buttons on every call, but only the first call after the form opens starts the
	 * end-game sequence and tells the map the game ended.
	 */
	public void showEndGameText(boolean victory)
	{
		mFastForwardButton.mIsHidden = true;
		mPlaybackButton.mIsHidden = true;
		mGearButton.mIsHidden = true;
		
		mFastForwardButton.mIsToggled = false;
		
		if(!mShowEndGameText)
		{
			mShowEndGameText = true;
			shouldShowLoadingBarNow = true; 
			loadingBarStartTime = System.currentTimeMillis();
			mPlayorResume = 0;
			
			// The overlay is picked by outcome and made visible.
			mEndGameTextOverlay = victory ? mVictoryTextOverlay : mDefeatTextOverlay;
			mEndGameTextOverlay.mIsHidden = false;
			// renderEndGameTextWithElapsedTime derives alpha from how far this timer has fallen
			// below 4.
			mEndGameTextDisplayTimer = kEndGameTextDisplayTime;	// fade out end game text
			mEndGameTextDisplayTimerHasExpired = false;
			
			mEndGameTextScale = kEndGameTextInitialScale;
		    
			// Make it transparent!
			Color overlayColor = mEndGameTextOverlay.mColor;
			// Starts fully transparent, so the text fades in.
			overlayColor.setA(0);
			mEndGameTextOverlay.mColor = overlayColor; 
			
			// The base half sizes are kept so the per-frame scale multiplies them and
			// updateEndGameTextWithElapsedTime can restore them.
			mEndGameTextOverlayHalfWidth = mEndGameTextOverlay.mHalfWidth;
			mEndGameTextOverlayHalfHeight = mEndGameTextOverlay.mHalfHeight;		   
			
			mView.mMap.handleGameEnd();
		}
	}
	
	/**
	 * Fast-forward is shown only when the map reports the feature unlocked for this map's name.
	 */
	public void showUnlockedGameplayFeatures()
	{
		restoreHudButtons();
		
		if(!Map.isGameplayFeatureUnlocked(tGameplayFeature.kGameplayFeature_FastForward, mView.mMap.mName))
		{
			mFastForwardButton.mIsHidden = true;
		}
		else
		{
			mFastForwardButton.mIsHidden = false;
		}
	}
	
	public void switchUserInterfaceToClassicMode()
	{
	}
	
	/**
	 * Calls the handler whose selector string exactly matches the button's press selector; a null
	 * button or an unknown selector does nothing, and callers test the selector for null before
	 * calling.
	 */
	public void handleButtonPressAction(Button button, Point touch)
	{
		// If we have a press action, invoke it
	    if( button != null )
	    {
	    	java.lang.String pressSelector = button.mPressSelector;
	    
	    	if( pressSelector.compareTo("onButtonPressBuildGatlingTower:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressBuildGatlingTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressBuildGooTower:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressBuildGooTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressBuildMissileTower:withTouches:withEvent:") == 0)
	    	{
	    		onButtonPressBuildMissileTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressBuildLightningTower:withTouches:withEvent:") == 0)
	    	{
	    		onButtonPressBuildLightningTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressBuildFlameTower:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressBuildFlameTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressBuildMortarTower:withTouches:withEvent:") == 0)
	    	{
	    		onButtonPressBuildMortarTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressConfigure:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressConfigure(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressFastForward:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressFastForward(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressPlayback:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressPlayback(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressSellTower:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressSellTower(button, touch );
	    	}
	    	else if( pressSelector.compareTo("onButtonPressUpgradeTower:withTouches:withEvent:") == 0 )
	    	{
	    		onButtonPressUpgradeTower(button, touch );
	    	}
	    }
	}
	
	/**
	 * Presses the first visible, enabled button whose name matches mTowerKeyPressed ignoring case.
	 * It runs its press handler, sets mTowerButtonPressed so touchStart builds, closes the menu
	 * and returns true. It returns false for an empty name, or when no such button is visible and
	 * enabled.
	 */
	public boolean doSetTowerBuild(Point touch)
	{
		// Initialize
		boolean matchFound = false;
		
		// An empty key name skips the search and reports no match.
		if(!mTowerKeyPressed.equals(""))
		{
			// Try to find a match by comparing menu names with registered button names
			  for( int i=0; i<mButtonList.size(); i++ )
			  {
				  Button button = (Button) mButtonList.elementAt(i);
				  if(button.mName.equalsIgnoreCase(mTowerKeyPressed))
				  { 
					  //Look closer!
					  if( !button.mIsHidden )
					  {
						  // updateWithElapsedTime disables tower buttons the player cannot afford,
						  // so an unaffordable tower makes this return false.
						  if( !button.mIsDisabled )
						  {
							  matchFound = true;				
							  mPressedButton = button;
							  mActiveButton = button;
						  
							  if( button.mPressSelector != null )
							  {
								  // ...invoke the method to handle this button press
								  handleButtonPressAction(button, touch );
								  // The flag is raised only when a press selector exists.
								  mTowerButtonPressed = true;
							  
								  if( button.mIsToggleable == true)
								  {
									  button.mIsToggled = !button.mIsToggled;
								  }
							  }
						  
							  button.mState = tButtonState.kButtonState_Pressed;
						  
							  // The menu closes on a successful press and stays open on failure.
							  mOpenMenu = false;
					      
							  return matchFound;
						  }	
					  }
				  }
			  }
		}
		
		return matchFound;
	}
	
	/**
	 * Maps the menu slot to its button and marks that button Selected after resetting all buttons
	 * to Enabled. When the tower is not affordable, every button state is left unchanged.
	 */
	public void activateButton()
	{	
		java.lang.String buttonName = "GatlingTower";
		boolean canAfford = false;
		
		if(mSelectButtonPos==kGatlingTowerIndex)
		{
			buttonName = "GatlingTower";
			TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(kGatlingTowerIndex).mTechLevels.elementAt(0);
			canAfford = mView.mMap.mPlayer.mResources >= techLevel.mCost;
		}
		else if(mSelectButtonPos==kGooTowerIndex)
		{
			buttonName = "GooTower";
			TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(kGooTowerIndex).mTechLevels.elementAt(0);
			canAfford = mView.mMap.mPlayer.mResources >= techLevel.mCost;
		}
		else if(mSelectButtonPos==kMissileTowerIndex)
		{
			buttonName = "MissileTower";
			TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(kMissileTowerIndex).mTechLevels.elementAt(0);
			canAfford = mView.mMap.mPlayer.mResources >= techLevel.mCost;
		}
		else if(mSelectButtonPos==kFlameTowerIndex)
		{
			buttonName = "FlameTower";
			TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(kFlameTowerIndex).mTechLevels.elementAt(0);
			canAfford = mView.mMap.mPlayer.mResources >= techLevel.mCost;
		}
		
		// These last two checks stand alone, but slots are distinct, so only one of the six names
		// is chosen.
		if(mSelectButtonPos==kLightningTowerIndex)
		{
			buttonName = "LightningTower";
			TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(kLightningTowerIndex).mTechLevels.elementAt(0);
			canAfford = mView.mMap.mPlayer.mResources >= techLevel.mCost;
		}
		
		if(mSelectButtonPos==kMortarTowerIndex)
		{
			buttonName = "MortarTower";
			TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(kMortarTowerIndex).mTechLevels.elementAt(0);
			canAfford = mView.mMap.mPlayer.mResources >= techLevel.mCost;
		}
		
		// The reset covers every button in the form, HUD buttons included.
		if(canAfford)
		{
			for( int i=0; i<mButtonList.size(); i++ )
			{
				Button button = (Button) mButtonList.elementAt(i);
				button.mState = tButtonState.kButtonState_Enabled;
				if(button.mName.equals(buttonName))
				{
					button.mState = tButtonState.kButtonState_Selected;
					mSelectedByMenu = true;
				}
			}
		}
	}
	
	/**
	 * Compares the player's resources with the first tech level cost; equal amounts count as
	 * affordable.
	 */
	public boolean canAffordTower(int towerClassIndex)
	{
		TechLevel techLevel = (TechLevel) Map.getTowerClassList().elementAt(towerClassIndex).mTechLevels.elementAt(0);
		
		return mView.mMap.mPlayer.mResources >= techLevel.mCost;
	}
	
	/**
	 * Centres the view on the cursor tile, clamps it so the map image still covers the screen, and
	 * recomputes the cursor rectangle from the clamped offset.
	 */
	public void updateCamera()
	{
		int viewXCenter, viewYCenter;
		// Example for 240 by 320: the centre is (108, 148), and a cursor at world (48, 48) gives
		// an offset of (60, 100), which clamps to (0, 0), so mRectX and mRectY become (48, 48).
		viewXCenter = mView.width() / 2 - 12; // move to center of tile
		viewYCenter = mView.height() / 2 - 12; // move to center of tile
		CGPoint  cursorWorldPos =  mView.mMap.getWorldPosFromTilePos(mCursorPosition.x, mCursorPosition.y); 
		// basing the viewpos on where the cursor pos is 
		mViewPos.x = viewXCenter - cursorWorldPos.x;
		mViewPos.y =  viewYCenter -  cursorWorldPos.y; 

		// keep the view inside the background image so the cursor doesn't go off the screen
		if( mViewPos.x > 0 ) {
			mViewPos.x = 0.f;
		}
		
		if( mViewPos.y > 0 ) {
			mViewPos.y = 0.f;
		}
		
		// With a 480-pixel-wide map and the cursor at world x 400, the offset is 108 - 400 = -292.
		// Since -292 + 480 < 240 it becomes -240, and the cursor is drawn at x 160.
		if( mViewPos.x + mView.mMap.mImageWidth < mView.width() ) {
			mViewPos.x = mView.width() - mView.mMap.mImageWidth;
		}
		
		if( mViewPos.y + mView.mMap.mImageHeight < mView.height() ) {
			mViewPos.y = mView.height() - mView.mMap.mImageHeight;
		}
		
		// The cursor rectangle is always derived from the final clamped offset, so the cursor can
		// leave the centre near the map edges.
		mRectX = (int) (mViewPos.x + cursorWorldPos.x);
		mRectY = (int) (mViewPos.y + cursorWorldPos.y); 
	}
	
	/**
	 * Moves the tile cursor by (dx, dy) clamped to the build rectangle and recentres the camera;
	 * at an edge the clamp keeps the same tile and the camera is still refreshed.
	 */
	private void changeCursorPosition( int dx, int dy ) {
		int newX = mCursorPosition.x + dx;
		int newY = mCursorPosition.y + dy;
		
		if( newX > mView.mMap.mMaxBuildTileX ) {
			newX = mView.mMap.mMaxBuildTileX; 
		}
		
		if( newX < mView.mMap.mMinBuildTileX ) {
			newX = mView.mMap.mMinBuildTileX;
		}
		
		if( newY > mView.mMap.mMaxBuildTileY ) {
			newY = mView.mMap.mMaxBuildTileY; 
		}
		
		if( newY < mView.mMap.mMinBuildTileY ) {
			newY = mView.mMap.mMinBuildTileY;
		}
		
		int tileGrid = mView.mMap.getTileGridIndexForTilePos(newX, newY);
		
		// A tile holding the dummy entity, compared by identity, blocks the move, leaving both the
		// cursor and the camera unchanged.
		if( mView.mMap.mTileGrid[ tileGrid ] == Entity.dummyEntity() )
		{
			return;
		}
		
		mCursorPosition.x = newX;
		mCursorPosition.y = newY;
		
		// The view follows every accepted move.
		updateCamera();
	}
	
	/**
	 * Moves the menu highlight forward and wraps to slot 0 on reaching a tower the player cannot
	 * afford. The thresholds are fixed numbers here rather than tech level costs.
	 */
	public void selectNextMenuTower()
	{
		int mResources = mView.mMap.mPlayer.mResources;
		mSelectButtonPos++;
		// On the extended form all six slots are used, with thresholds of 10, 20, 50, 70 and 120
		// for slots 1 to 5. With 25 resources, slot 1 goes to 2 and the next press returns to 0.
		if(mUserInterface.mActiveBackgroundFormName.compareTo( UserInterface.kGameHudExtendedFormName ) == 0)
		{
			switch(mSelectButtonPos)
			{
			case 1:
				if(mResources < 10)
					mSelectButtonPos = 0;
				break;		
			case 2:
				if(mResources < 20)
					mSelectButtonPos = 0;
				break;		
			case 3:	
				if(mResources < 50)
					mSelectButtonPos = 0;
				break;		
			case 4:
				if(mResources < 70)
					mSelectButtonPos = 0;
				break;		
			case 5:
				if(mResources < 120)
					mSelectButtonPos = 0;
				break;
			case 6:
				mSelectButtonPos = 0;
				break;
			default:
				break;
			}
		}
		else {
			// On the other form, slots 3 (flame) and 5 (mortar) are skipped.
			switch(mSelectButtonPos) {
			case 1:
				if(mResources < 10)
					mSelectButtonPos = 0;
				break;		
			case 2:
				if(mResources < 20)
					mSelectButtonPos = 0;
				break;		
			case 3:	
			// From slot 2, the next slot is lightning at 4 with 70 or more resources; otherwise
			// the highlight wraps to 0.
			case 4:
				if(mResources < 70)
					mSelectButtonPos = 0;
				else {
					mSelectButtonPos = 4; // skip straight to the lightning tower
				}
				break;		
			default:
				// Stepping past lightning, or reaching any slot not listed, returns to 0.
				mSelectButtonPos = 0;
				break;		
			}
		}
		

		// The flasher is updated to the new slot even when the highlight wrapped.
		setCurrentTowerFlasher();
	}
	
	/**
	 * Moves the highlight back; an unaffordable slot drops to the highest affordable lower one,
	 * and going below 0 wraps to the highest affordable slot.
	 */
	public void selectPreviousMenuTower()
	{
		int mResources = mView.mMap.mPlayer.mResources;
		mSelectButtonPos--;
		if(mUserInterface.mActiveBackgroundFormName.compareTo(UserInterface.kGameHudExtendedFormName) == 0)
		{
			switch(mSelectButtonPos)
			{
			// On the extended form, with 60 resources stepping back from 0 gives 3, and with 120
			// or more it gives 5.
			case -1:
			case 5:
				if(mResources < 120 && mResources >= 70) {
					mSelectButtonPos = 4;
				}
				else if(mResources < 70 && mResources >= 50) {
					mSelectButtonPos = 3;
				}
				else if(mResources < 50 && mResources >= 20) {
					mSelectButtonPos = 2;
				}
				else if(mResources < 20 && mResources >= 10) {
					mSelectButtonPos = 1;
				}
				else if(mResources < 10)
					mSelectButtonPos = 0;
				else mSelectButtonPos = 5; 
				break;
			case 1:			
				if(mResources < 10) {
					mSelectButtonPos = 0;
				}
				break;		
			case 2:			
				if(mResources < 20 && mResources >= 10) {
					mSelectButtonPos = 1;
				}
				else if(mResources < 10)
					mSelectButtonPos = 0;
				break;		
			case 3:		
				if(mResources < 50 && mResources >= 20) {
					mSelectButtonPos = 2;
				}
				else if(mResources < 20 && mResources >= 10) {
					mSelectButtonPos = 1;
				}
				else if(mResources < 10)
					mSelectButtonPos = 0;
				break;		
			case 4:		
				if(mResources < 70 && mResources >= 50) {
					mSelectButtonPos = 3;
				}
				else if(mResources < 50 && mResources >= 20) {
					mSelectButtonPos = 2;
				}
				else if(mResources < 20 && mResources >= 10) {
					mSelectButtonPos = 1;
				}
				else if(mResources < 10)
					mSelectButtonPos = 0;
				break;	
			default:
				break;
			}
		}
		else {
			switch(mSelectButtonPos)
			{
			// On the other form, wrapping gives 4 with 70 or more, 2 from 20, 1 from 10 and
			// otherwise 0.
			case -1:
				if(mResources < 70 && mResources >= 20) {
					mSelectButtonPos = 2;
				}
				else if(mResources < 70 && mResources >= 10) {
					mSelectButtonPos =  1;
				}
				else if(mResources < 10)
					mSelectButtonPos = 0;
				else mSelectButtonPos = 4;
				break;
			case 1:			
				if(mResources < 10) {
					mSelectButtonPos = 0;
				}
				break;		
			case 2:		
			// Stepping back from lightning lands on 3, and 3 maps to 2 when at least 20 resources
			// are available, so flame is skipped here too.
			case 3:
				if(mResources < 20 && mResources >= 10) {
					mSelectButtonPos = 1;
				}
				else if(mResources < 10)
					mSelectButtonPos = 0;
				else mSelectButtonPos = 2;
				break;		
			default:
				break;
			}
		}
		
		setCurrentTowerFlasher();
	}
	
	/**
	 * Points the flasher at the class of the highlighted slot with a fresh animation, and sets its
	 * range to a fixed radius per slot: 54 for slots 0 and 3, 62 for 1 and 4, 90 for 2 and 109 for
	 * 5.
	 */
	public void setCurrentTowerFlasher()
	{
		mTowerFlasherIndex = mSelectButtonPos;
		TowerClass towerClass = Map.getTowerClassList().elementAt(mTowerFlasherIndex);
		if(mTowerFlasher != null)
		{ 
			mTowerFlasher.mTowerClass = towerClass;
			mTowerFlasher.mClass = towerClass;
			
			mTowerFlasher.mAnimationController = null;
			mTowerFlasher.mAnimationController = new AnimationController(towerClass.mSprite);
		}
		
			// These radii feed only the flasher's own TechLevel, so the tower classes' tech levels
			// keep their values.
			switch(mSelectButtonPos)
			{
			case 0:
			case 3:
				mTowerFlasher.mTechLevel.mAttackRadius = 54.f;
			break;
			case 1: 
			case 4:	
				mTowerFlasher.mTechLevel.mAttackRadius = 62.f;
				break;			
			case 2:
				mTowerFlasher.mTechLevel.mAttackRadius = 90.f;
				break;	
			case 5:
				mTowerFlasher.mTechLevel.mAttackRadius = 109.f;
				break;
			default:
				break;
			} 
	}
	
	
	/**
	 * Switches the preview to another tower type while placing. The index changes in every case,
	 * but the preview's class, tech level and animation change only when a preview exists and its
	 * first level is affordable.
	 */
	public void setCurrentTowerCursor(int towerClassIndex)
	{
		
		mTowerCursorIndex = towerClassIndex;
		TowerClass towerClass = Map.getTowerClassList().elementAt(towerClassIndex);
		if(mTowerCursor != null) {
			TechLevel techLevel = (TechLevel) towerClass.mTechLevels.elementAt(0);
			if(techLevel.mCost <= mView.mMap.mPlayer.mResources)
			{
			mTowerCursor.mTechLevel = techLevel;
			mTowerCursor.mTowerClass = towerClass;
			mTowerCursor.mClass = towerClass;
			
			mTowerCursor.mAnimationController = null;
			mTowerCursor.mAnimationController = new AnimationController(towerClass.mSprite);
			}
		}
	}

	// Key.mPressed holds the bit flag of the pressed key
	public void touchStart( Point vstart ) {
		// Key handler. The first press after opening only unpauses. Later presses dispatch on
		// Key.mPressed, then run a shared tail: build a pending preview, refresh or drop the
		// modify selection, clear the active button, call checkIfTowerDone and place the modify
		// menu. Any exception is printed and the press is dropped.
		try {
			// The first press is spent on unpausing, and none of the key handling below runs for
			// it.
			if( mFirstTouch ) {
				mFirstTouch = false;
				unPauseGame();
				mPlaybackButton.mIsToggled = false;
			} else {
		
		// Build towers with keypad presses
		// if the tower is already being placed by these methods
		if( Key.mPressed == Key.KEY_1 ) {
			// KEY_1, KEY_2, KEY_3 and KEY_5 pick gatling, goo, missile and lightning on any form.
			// KEY_4 and KEY_6, flame and mortar, work only on the extended form. While placing, the same key
			// again confirms through pressedSelect; a different one swaps the cursor's tower type.
			if( mPlacingTower ) {
				// While placing, pressing the key of the tower already previewed confirms through
				// pressedSelect.
				if( mTowerCursorIndex == kGatlingTowerIndex ) {
					pressedSelect(vstart);
				} else {
					setCurrentTowerCursor(kGatlingTowerIndex);
				}
				
			} else if( !mPlacingTower ) {
				// Hard-coded minimums, the same figures selectNextMenuTower uses. Placement starts
				// only when doSetTowerBuild found a visible, enabled button.
				if( mView.mMap.mPlayer.mResources >= 5 ) {
					mTowerKeyPressed = "GatlingTower";	
					mTowerCursorIndex = kGatlingTowerIndex;
					// Placement mode starts only when a matching button accepted the press.
					if( doSetTowerBuild(vstart) ) {
						mPlacingTower = true;
					}
				}
			}
		} else if( Key.mPressed == Key.KEY_2 ) {
			if( mPlacingTower ) {
				if( mTowerCursorIndex == kGooTowerIndex ) {
					pressedSelect(vstart);
				} else {
					//re-purpose cursor
					setCurrentTowerCursor(kGooTowerIndex);
				}
			} else if( !mPlacingTower ) {
				if( mView.mMap.mPlayer.mResources >= 10 ) {
					mTowerKeyPressed = "GooTower";	
					mTowerCursorIndex = kGooTowerIndex;
					if( doSetTowerBuild(vstart) ) {
						mPlacingTower = true;
					}
				}
			}
		} else if( Key.mPressed == Key.KEY_3 ) {
			if( mPlacingTower ) {
				if( mTowerCursorIndex == kMissileTowerIndex ) {
					//build tower
					pressedSelect(vstart);
				} else {
					//re-purpose cursor
					setCurrentTowerCursor(kMissileTowerIndex);
				}
			} else if( !mPlacingTower ) {
				if( mView.mMap.mPlayer.mResources >= 20 ) {
					mTowerKeyPressed = "MissileTower";	
					mTowerCursorIndex = kMissileTowerIndex;
					if( doSetTowerBuild(vstart) ) {
						mPlacingTower = true;
					}
				}
			}
		} else if( Key.mPressed == Key.KEY_5 ) {
			if( mPlacingTower ) {
				if( mTowerCursorIndex == kLightningTowerIndex ) {
					//build tower
					pressedSelect(vstart);
				} else {
					//re-purpose
					setCurrentTowerCursor(kLightningTowerIndex);
				}
			} else if( !mPlacingTower ) {
				if( mView.mMap.mPlayer.mResources >= 70 ) {
					mTowerKeyPressed = "LightningTower";
					mTowerCursorIndex = kLightningTowerIndex;
					if( doSetTowerBuild(vstart) ) {
						mPlacingTower = true;
					}
				}
			}
		} else if( Key.mPressed == Key.KEY_4 && mUserInterface.mActiveBackgroundFormName.compareTo(UserInterface.kGameHudExtendedFormName) == 0) {
			if( mPlacingTower ) {
				if( mTowerCursorIndex == kFlameTowerIndex ) {
					//build tower
				   pressedSelect(vstart);
				} else {
					//re-purpose
					setCurrentTowerCursor(kFlameTowerIndex);
				}
			} else if( !mPlacingTower ) {
				if( mView.mMap.mPlayer.mResources >= 50 ) {
					mTowerKeyPressed = "FlameTower";
					mTowerCursorIndex = kFlameTowerIndex;
					if( doSetTowerBuild(vstart) ) {
						mPlacingTower = true;
					}
				}
			}
		} else if( Key.mPressed == Key.KEY_6 && mUserInterface.mActiveBackgroundFormName.compareTo(UserInterface.kGameHudExtendedFormName) == 0) {
			if( mPlacingTower ) {
				if( mTowerCursorIndex == kMortarTowerIndex ) {
					//build tower
					pressedSelect(vstart);
				} else {
					//re-purpose
					setCurrentTowerCursor(kMortarTowerIndex);
				}
			} else if( !mPlacingTower ) {
				if( mView.mMap.mPlayer.mResources >= 120 ) {
					mTowerKeyPressed = "MortarTower";
					mTowerCursorIndex = kMortarTowerIndex;
					if( doSetTowerBuild(vstart) ) {
						mPlacingTower = true;
					}
				}
			}
		} else if( Key.mPressed == Key.KEY_9 ) {
			// KEY_9 upgrades the tower under the cursor middle directly, leaving modify mode
			// first; the upgrade handler then clears the selection.
			if( mModifyingTower ) {
				mModifyingTower = false;
			}
				
			// The cursor middle is converted to world space to find its tile.
			mKeyViewPos.x = mRectX + mRectMidDelta;
			mKeyViewPos.y = mRectY + mRectMidDeltay;			
			CGPoint pos = convertToWorldPosFromViewPos( mKeyViewPos );
					
			int tileGridIndex = mView.mMap.getTileGridIndexForWorldPos((int)pos.x, (int)pos.y);
			
			if(mView.mMap.isTowerAtTileGridIndex( tileGridIndex )) {
				mSelectedTowerTileGridIndex = tileGridIndex;
				onButtonPressUpgradeTower(mUpgradeTowerButton, vstart);
			}
		} else if( Key.mPressed == Key.KEY_0 ) {
			// if the 2x button isn't hidden
			if( !mFastForwardButton.mIsHidden ) {
				// The toggle state and the playback speed are switched together.
				if( mFastForwardButton.mIsToggled ) {
					mFastForwardButton.mIsToggled = false;
					mView.mMap.mPlaybackSpeed = 1;
				} else {
					mFastForwardButton.mIsToggled = true;
					mView.mMap.mPlaybackSpeed = 2;
				}
			}
			
		} else if( Key.mPressed == Key.KEY_LEFT ) {
			
			// In modify mode LEFT marks sell and RIGHT marks upgrade for the next select; in the
			// menu the arrows cycle the slots, and otherwise they move the tile cursor.
			if( mModifyingTower ) {
				mSellTowerButton.mState = tButtonState.kButtonState_Selected;
				mUpgradeTowerButton.mState = tButtonState.kButtonState_Enabled;
			} else if( mOpenMenu ) {
				selectPreviousMenuTower();
				activateButton();
			} else {
				changeCursorPosition( -1, 0 );
				
				// While placing, the preview follows the cursor's new top-left corner.
				if( mPlacingTower ) {
					mCursorPoint.x = mRectX;
					mCursorPoint.y = mRectY;
			    
					moveTowerCursor( mCursorPoint );
			    
					mRenderDone = false;
				}
			}
		} else if( Key.mPressed == Key.KEY_UP ) {
			
			// UP moves the menu highlight forward, and DOWN moves it back.
			if( mOpenMenu ) {
				selectNextMenuTower();
				activateButton();
			} else {
				changeCursorPosition( 0, -1 );
			}
			
			// The preview follows the cursor even when the move was refused.
			if( mPlacingTower ) {
				mCursorPoint.x = mRectX;
				mCursorPoint.y = mRectY;
		    
				moveTowerCursor( mCursorPoint );
		    
				mRenderDone = false;
			} else if( mModifyingTower ) {
				// Vertical keys leave modify mode and reset the sell and upgrade buttons.
				mSellTowerButton.mState = tButtonState.kButtonState_Enabled;
				mUpgradeTowerButton.mState = tButtonState.kButtonState_Enabled; 
				mModifyingTower = false;
			}
		} else if( Key.mPressed == Key.KEY_RIGHT ) {
		    
		    // RIGHT in modify mode marks upgrade as the pending choice.
		    if( mModifyingTower ) {
		    	mSellTowerButton.mState = tButtonState.kButtonState_Enabled;
				mUpgradeTowerButton.mState = tButtonState.kButtonState_Selected;
				
		    } else if( mOpenMenu ) {
		    	selectNextMenuTower();
		    	activateButton();
		    } else {
		    	changeCursorPosition( 1, 0 );
		    	
			    // The preview follows the new cursor position.
			    if( mPlacingTower ) {
			    	moveTowerCursor( new Point( mRectX, mRectY ) );
			    }
		    }
		} else if( Key.mPressed == Key.KEY_DOWN ) {

			// DOWN in the menu moves the highlight back.
			if( mOpenMenu ) {
				selectPreviousMenuTower();
				activateButton();
			} else {
				changeCursorPosition( 0, 1 );
			}
			
			// As with UP, the preview follows, or modify mode is closed.
			if( mPlacingTower ) {
		    moveTowerCursor( new Point( mRectX, mRectY ) );
			} else if( mModifyingTower ) {
				// Both buttons go back to Enabled so no choice carries over.
				mSellTowerButton.mState = tButtonState.kButtonState_Enabled;
				mUpgradeTowerButton.mState = tButtonState.kButtonState_Enabled; 
				mModifyingTower = false;
			}
		} else if( Key.mPressed == Key.KEY_SELECT ) {
			// Select is handled by pressedSelect in all modes.
			pressedSelect( vstart );
		} else if( Key.mPressed == Key.KEY_CLR ) {
			// KEY_CLR backs out of every mode: it closes the menu, leaves modify mode and drops
			// the tower cursor without buying it.
			if( mOpenMenu ) {
				// Each open mode is closed independently, so one CLR press clears them all.
				mOpenMenu = false;
			}
	    
			// The modify choice is discarded and both buttons are reset.
			if( mModifyingTower ) {
				mSellTowerButton.mState = tButtonState.kButtonState_Enabled;
				mUpgradeTowerButton.mState = tButtonState.kButtonState_Enabled; 
				mModifyingTower = false;
			}
			
			// The preview is dropped without buying.
			if( mPlacingTower ) {
				mPlacingTower = false;
				cancelTowerPlacement();
			}	
		} else if( Key.mPressed == Key.KEY_SOFT_LEFT ) {
			// The playback soft key is ignored while placing.
			if( !mPlacingTower ) {
				doHandleButtonPress( "Playback", vstart );
			}
		} else if( Key.mPressed == Key.KEY_SOFT_RIGHT && !mGearButton.mIsHidden ) {
			// The configure soft key works only while the gear button is visible.
			doHandleButtonPress( "Configure", vstart );
		}
		
		// Pending build from doSetTowerBuild: the preview is created at the cursor middle and the
		// flag is cleared, so each accepted press builds once.
		if( mTowerCursorIndex >= 0 && mTowerButtonPressed ) {
			mMidPoint.x = mRectX + mRectMidDelta;
			mMidPoint.y = mRectY + mRectMidDeltay;
			
			// buildTower may still refuse when a tower is selected or funds fell short, leaving no
			// preview.
			buildTower(mTowerCursorIndex, mMidPoint);
	
			mTowerButtonPressed = false;
		}
		
		// this is modify tower. Anywhere around the cursor lets you upgrade/sell
		if(mModifyingTower) {
			// The tower nearest the cursor middle becomes the selection.
			mKeyViewPos.x = mRectX + mRectMidDelta;
			mKeyViewPos.y = mRectY + mRectMidDeltay;
		
			// Reset so no earlier delta carries into this press.
			mTouchDeltaViewSpace = 0;
		
			CGPoint pos = convertToWorldPosFromViewPos( mKeyViewPos );
		
			// When no tower is near, the result is the tile under the cursor, which the next check
			// rejects.
			mSelectedTowerTileGridIndex = findSelectedTowerAtWorldPos(pos.x, pos.y);
		
			// a button is active or there is no tower here: leave modify mode
			if(( mActiveButton != null ) || !mView.mMap.isTowerAtTileGridIndex(mSelectedTowerTileGridIndex)) {
				// Leaving modify mode also clears the selection, so the sell and upgrade handlers
				// do nothing.
				mSelectedTowerTileGridIndex = -1;
				mModifyingTower = false;
			}
			// The cursor middle is remembered as the previous view position.
			mPreviousViewPos.x = mKeyViewPos.x;
			mPreviousViewPos.y = mKeyViewPos.y;
		} else if(!isModifyTowerButtonInFocus()) {
			// Outside modify mode, the selection is kept only while sell or upgrade is the active
			// button.
			if( !mModifyTowerMenu.mTrackParentPos ) {
			}
		
			// Retracting the menu makes renderWithElapsedTime fade out the old tower's range.
			mModifyTowerMenu.mTrackParentPos = true;
			mSelectedTowerTileGridIndex = -1;
		}	
	
		// The active button lasts for one press only, so the check above sees only buttons pressed
		// during the current key.
		mActiveButton = null;
		// This ends or keeps the preview, depending on whether placement is still running.
		checkIfTowerDone();
		
		
		// The cursor middle is recomputed, since the key may have moved the cursor.
		mKeyViewPos.x = mRectX + mRectMidDelta;
		mKeyViewPos.y = mRectY + mRectMidDeltay;			
		CGPoint pos = convertToWorldPosFromViewPos( mKeyViewPos );
	

		
		// The modify menu is anchored to the selected tower only when the lookup again finds the
		// same tower.
		if(mModifyingTower) {
			int tileGridIndex = findSelectedTowerAtWorldPos(pos.x, pos.y);
	
			if((mSelectedTowerTileGridIndex == tileGridIndex) && mView.mMap.isTowerAtTileGridIndex(tileGridIndex)) {

				// The tile's corner plus half a tile gives the tower centre in world space.
				Point tilePos = mView.mMap.getTilePosFromTileGridIndex( tileGridIndex );
				CGPoint point = mView.mMap.getWorldPosFromTilePos( tilePos.x, tilePos.y );
				point.x += mView.mMap.mTileWidth*0.5f;
				point.y += mView.mMap.mTileHeight*0.5f;
	
				CGPoint renderSpacePos = convertToViewPosFromWorldPos(point.x, point.y);
          
				// The anchor is a fraction of the view, e.g. a centre at view (120, 80) on 240 by
				// 320 gives (0.5, 0.25).
				mModifyTowerMenu.mCenterX = renderSpacePos.x/mView.width();
				mModifyTowerMenu.mCenterY = renderSpacePos.y/mView.height();
          
				// Clearing mTrackParentPos shows the menu at the tower, which
				// renderWithElapsedTime also treats as a live selection.
				mModifyTowerMenu.mTrackParentPos = false;
			
				// Set label text
				updateModifyTowerButtonLabelsForTowerAtTileGridIndex(tileGridIndex);
			} else {
				
				if(!mModifyTowerMenu.mTrackParentPos) {
				}
				
				// A mismatch retracts the menu and drops the selection.
				mModifyTowerMenu.mTrackParentPos = true;
				mSelectedTowerTileGridIndex = -1;
			}
		} else {
			// Outside modify mode the menu is retracted and nothing is selected.
			mModifyTowerMenu.mTrackParentPos = true;
			mSelectedTowerTileGridIndex = -1;
		}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Pauses the map and posts "PAUSED" with display time 0 and saveCurrent, so it stays fully
	 * visible while frame time is frozen.
	 */
	void pauseGame()
	{
		mView.mMap.pauseGame();
		setStatusString("PAUSED", 0.0f, true);
		mPlaybackButton.mIsToggled = false;
	}
	
	/**
	 * Resumes the map and refreshes the status text through the map, then shows the playback
	 * button toggled.
	 */
	void unPauseGame()
	{
		mView.mMap.unpauseGame();
		mView.mMap.updateStatusTextWithCurrentRound();
		mPlaybackButton.mIsToggled = true;
	}
	
	
	/**
	 * Re-centres an existing preview on the tile under the view point and rechecks build validity.
	 * Nothing happens without a chosen type, without a preview, or on tile indices of 0 or below.
	 */
	public void moveTowerCursor( Point touch )
	{
		if( mTowerCursorIndex >= 0 ) {
			mKeyViewPos.x = touch.x;
			mKeyViewPos.y = touch.y;
			CGPoint pos = convertToWorldPosFromViewPos( mKeyViewPos );
			
			int tileGridIndex = mView.mMap.getTileGridIndexForWorldPos( (int) pos.x, (int) pos.y );
		
			// Same centring rule as buildTower, so moved and new previews line up on tiles.
			if( tileGridIndex > 0 && mTowerCursor != null ) {
				
				CGPoint worldPos = mView.mMap.getWorldPosFromTileGridIndex( tileGridIndex );	// build them ON the square
				
				mTowerCursor.mX = worldPos.x + ( mView.mMap.mTileWidth * 0.5f );
				mTowerCursor.mY = worldPos.y + ( mView.mMap.mTileHeight * 0.5f ) ;	// build them ON the square
				mTowerCursor.mTileGridIndex = tileGridIndex;
				
				mIsValidBuildLocation = mView.mMap.isValidBuildLocation( mTowerCursor.mTileGridIndex );
			}
		}
	}
	
	public void touchEnd(Point touch)
	{
	}
	
	/**
	 * Drops the preview without buying it and clears every selection index, so no range fade or
	 * purchase follows.
	 */
	private void cancelTowerPlacement()
	{
			mPlacingTower = false;
			mTowerCursorRangeIndicatorVisibility = 0.0f;
			mTowerCursor = null;
			
			mPreviouslySelectedTowerTileGridIndex = -1;
			mSelectedTowerTileGridIndex = -1;
			
			mTowerCursorIndex = -1;
	}
	
	/**
	 * Runs after each key press. A preview left behind after placement ends is discarded on an
	 * invalid tile, and on a valid tile it stays for renderTowerCursorWithElapsedTime to buy once
	 * the index is -1.
	 */
	public void checkIfTowerDone()
	{
		// Only a preview whose placement has ended is judged here.
		if(mTowerCursor != null && !mPlacingTower)
		{
			// Dropping the preview here spends nothing.
			if(!mIsValidBuildLocation)
			{
				mTowerCursorRangeIndicatorVisibility = 0.0f;
				
				mTowerCursor = null;
				
				mPreviouslySelectedTowerTileGridIndex = -1;
				mSelectedTowerTileGridIndex = -1;
			}
			else
			{
				if( mTowerCursorIndex != -1 ) {
				}
			}
		}
		
		// Resetting the index starts the preview's fade-out and purchase.
		if( !mPlacingTower )
			mTowerCursorIndex = -1;	
		
		// The build menu is placed with mTrackParentPos false on every key press.
		mBuildTowerMenu.mTrackParentPos = false;
	}
	
	/**
	 * Presses the first visible, enabled button with the given name, ignoring case, and runs its
	 * handler; unlike doSetTowerBuild it neither closes the menu nor raises the build flag.
	 */
	public void doHandleButtonPress (java.lang.String name, Point touch)
	{
		for( int i = 0; i < mButtonList.size(); i++ ) {
			Button button = (Button) mButtonList.elementAt(i);
			if( button.mName.equalsIgnoreCase( name ) ) {
				//Look closer!
				if( !button.mIsHidden ) {
					if( !button.mIsDisabled ) {
						mPressedButton = button;
						mActiveButton = button;
						
						// Buttons without a press selector are still marked pressed and active.
						if( button.mPressSelector != null ) {
							// ...invoke the method to handle this button press
							handleButtonPressAction(button, touch );
							
							if( button.mIsToggleable == true ) {
								button.mIsToggled = !button.mIsToggled;
							}
						}
						
						button.mState = tButtonState.kButtonState_Pressed;
						// Only the first matching usable button is pressed.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Shows queued achievements one at a time, each for 5 seconds, and removes the head entry when
	 * its display ends. The next one appears only after the box has settled, and the timer stops
	 * while the game is paused.
	 */
	public void updateAchievementDisplayWithElapsedTime(float dt)
	{
		//showing multiple achievements at the same time is just confusing
		if(mAchievementQueue.size() > 0 && mView.mMap.mGameState != tGameState.kGameState_Paused)
		{
			// The timer counts below zero while waiting for the box, which is harmless because
			// both branches reset it.
			mAchievementTimer -= dt;
	    
			// With two entries queued: A shows for 5 s, is removed and retracted, then B shows
			// once the box's track timer reads zero.
			if(mAchievementTimer <= 0.001f)
			{
				if(!mAchievementBoxParent.mTrackParentPos) // that means it's showing the achievement, so take it down and pause for a moment
				{
					// The entry leaves the queue only when its display ends, so queue size counts
					// the one on screen too.
					mAchievementQueue.removeElementAt(0);
		  
					mAchievementBoxParent.mTrackParentPos = true; // cause it to take it down so another may pop up after pause
				}
				else if(mAchievementQueue.size() > 0 && MathUtilities.IS_EQUAL(mAchievementBox.mTrackTimer, 0.0f)) 
				{
					// A new display starts only when the box's own track timer is back to zero.
					mAchievementTimer = kAchievementDisplayTime;
					java.lang.String achievement = (java.lang.String) mAchievementQueue.elementAt(0);
		  
					mAchievementBox.setLabelWithString(achievement);
					// The label is nudged down by a fixed fraction of the screen.
					mAchievementBox.mLabelOffsetY = 0.0094f;
		  
					mAchievementBoxParent.mTrackParentPos = false;
				}
			}

		}
	}
	
	/**
	 * Rewrites a HUD text, with position and white full-alpha colour, only when its value differs
	 * from the cached copy.
	 */
	public void updateDynamicTextWithElapsedTime(float delta)
	{
		// The cache starts at -1, so the first call writes every number.
		if(mResourcesLastUpdate != mView.mMap.mPlayer.mResources)
		{
			mResourcesText.mString = "" + mView.mMap.mPlayer.mResources;
			mResourcesText.x = kResourceTextPosX;
			mResourcesText.y = kResourceTextPosY;
			mResourcesText.mRed = 255;
			mResourcesText.mGreen = 255;
			mResourcesText.mBlue = 255;
			mResourcesText.mAlpha = 255;
			
			mResourcesLastUpdate = mView.mMap.mPlayer.mResources;
		}
	    
		if(mHealthLastUpdate != mView.mMap.mPlayer.mHealth)
		{
			mHealthText.mString = "" + mView.mMap.mPlayer.mHealth;
			mHealthText.x = kHealthTextPosX;
			mHealthText.y = kHealthTextPosY;
			mHealthText.mRed = 255;
			mHealthText.mGreen = 255;
			mHealthText.mBlue = 255;
			mHealthText.mAlpha = 255;
			
			mHealthLastUpdate = mView.mMap.mPlayer.mHealth;
		}
    
		if(mScoreLastUpdate != mView.mMap.mPlayer.mScore)
		{
			mScoreText.mString = "" + mView.mMap.mPlayer.mScore;
			mScoreText.x = kScoreTextPosX;
			mScoreText.y = kScoreTextPosY;
			mScoreText.mRed = 255;
			mScoreText.mGreen = 255;
			mScoreText.mBlue = 255;
			mScoreText.mAlpha = 255;
			
			mScoreLastUpdate = mView.mMap.mPlayer.mScore;
		}
	    
		// The status text is compared by reference, so a new string object with the same text
		// still triggers a refresh.
		if((mStatusString != null) && (mStatusStringLastUpdate != mStatusString))
		{
			mStatusText.mString = mStatusString;
			mStatusText.x = kStatusTextPosX;
			mStatusText.y = kStatusTextPosY;
			mStatusText.mRed = 255;
			mStatusText.mGreen = 255;
			mStatusText.mBlue = 255;
			mStatusText.mAlpha = 255;
			
			mStatusStringLastUpdate = mStatusString;
		}
	}
	
	/**
	 * Counts down the end-game text and shrinks its scale toward 1. Once per game it leaves for
	 * the new-high-score form or for the score list, after the text has run its 4 seconds and no
	 * achievement is showing.
	 */
	public void updateEndGameTextWithElapsedTime(float dt)
	{
		// The frame time is not scaled by pause state here.
		mEndGameTextDisplayTimer -= dt;
		// With scale falling 3 per second from 3, dt 0.5 gives 1.5 and it clamps at 1.
		mEndGameTextScale -= dt * kEndGameTextScaleSpeed;
		mEndGameTextScale = Math.max(mEndGameTextScale, 1.0f);
	    
		// leave once the text timer ran out and no achievement is showing
		if(mEndGameTextDisplayTimer <= 0.0f && (mAchievementQueue.size() == 0) && MathUtilities.IS_EQUAL(mAchievementBox.mTrackTimer, 0.0f) && !mEndGameTextDisplayTimerHasExpired)
		{
			// The base sizes are restored so the overlay is unscaled next time.
			mEndGameTextOverlay.mHalfWidth = mEndGameTextOverlayHalfWidth;
			mEndGameTextOverlay.mHalfHeight = mEndGameTextOverlayHalfHeight;
			// The expired flag stops this branch from running again while other fields are reset.
			mEndGameTextDisplayTimer = kEndGameTextDisplayTime;
			// Set before the form switch, so a failed switch does not retry every frame.
			mEndGameTextDisplayTimerHasExpired = true;
			mShowEndGameText = false;
			mSwitchToHighScoreList = false;
			newHighScoreNotificationTime = 0L;
			
			Can.FIX_THAT_SCROLL = true;
		   
			// A new high score leads to the entry form; otherwise the score list for this map
			// opens without highlighting, and the saved game is deleted.
			if( mView.mMap.mHighScoreAchieved ) {
				try {
					mUserInterface.switchToBackgroundFormWithName( UserInterface.kNewHighScoreFormNameID );
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mSwitchToHighScoreList = false;
					// The returned form is cast to ScoresForm so the map name can be passed on.
					ScoresForm form = (ScoresForm) mUserInterface.switchToBackgroundFormWithName( UserInterface.kScoresFormNameID );
					form.mHighlightNewestHighScore = false;
					// The map name tells the score list which table to show.
					form.mMapName = mView.mMap.mName;
					
					//Delete any save games, since we're completing the level and they aren't needed
		   			Map.deleteSaveGame();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sets the upgrade label to the next tier's cost, or "-" for a maxed tower, and the sell label
	 * to the map's sell price; a tower must exist at the index.
	 */
	public void updateModifyTowerButtonLabelsForTowerAtTileGridIndex(int tileGridIndex)
	{
		// The tower is dereferenced directly, so the index must hold a tower.
		Tower tower = mView.mMap.getTowerAtTileGridIndex(tileGridIndex);
		
		TowerClass towerClass = tower.mTowerClass;
		TechLevel nextTechLevel = null;
		if(tower.mTechLevelIndex+1 < towerClass.mTechLevels.size())// a maxed tower has no next tech level
		{
			 nextTechLevel = (TechLevel) towerClass.mTechLevels.elementAt(tower.mTechLevelIndex+1);
		}
		

		if(nextTechLevel  != null)
		{
			mUpgradeTowerButton.setLabelWithString("$"+nextTechLevel.mCost);
		}
		else
		{
			// With three tech levels and index 2, 3 < 3 fails and the label reads "-".
			mUpgradeTowerButton.setLabelWithString("-");
		}
		
		// The sell price comes from the map, not from the tower's class.
		mSellTowerButton.setLabelWithString("$"+mView.mMap.getTowerSellCostAtTileGridIndex(tileGridIndex));
	}
	
	/**
	 * Clamps the view offset to [-(image size - screen size), 0] on each axis; a 480-wide image on
	 * a 240-wide screen allows x from -240 to 0.
	 */
	public void updateView()
	{
		// X-Axis
	    float kXPad = 0.f;
	    // Offsets above 0 would show empty space left of or above the map.
	    mViewPos.x = java.lang.Math.min( mViewPos.x, 0.0f + kXPad );
	    mViewPos.x = java.lang.Math.max( mViewPos.x, -1.0f * ( mView.mMap.mImageWidth - mView.mScreenDimensions.width - kXPad ) );

	    // Y-Axis
	    float kYPad = 0.f;
	    mViewPos.y = java.lang.Math.min( mViewPos.y, 0.0f + kYPad );
	    mViewPos.y = java.lang.Math.max( mViewPos.y, -1.0f * ( mView.mMap.mImageHeight - mView.mScreenDimensions.height - kYPad ) );
	}
	
	/**
	 * Unhides the three HUD buttons; showUnlockedGameplayFeatures then may hide fast-forward
	 * again.
	 */
	public void restoreHudButtons()
	{
		mFastForwardButton.mIsHidden = false;
		mPlaybackButton.mIsHidden = false;
	    mGearButton.mIsHidden = false;
	}
	
	/**
	 * Per-frame logic after the base form: refresh texts and achievements, disable unaffordable
	 * tower buttons and upgrades, run the end-game countdown, and make the delayed switch to the
	 * score list.
	 */
	public void updateWithElapsedTime(float dt)
	{
		// The base form updates first, so the enable flags set below take effect for this frame's
		// input.
		super.updateWithElapsedTime(dt);
	    
		updateDynamicTextWithElapsedTime(dt);
		updateAchievementDisplayWithElapsedTime(dt);
	    
		// Enable/disable buttons based on if we can afford the tower
		for( int i=0; i<mButtonList.size(); i++ )
		{
			Button button = (Button) mButtonList.elementAt(i);
	      
			// Buttons without a name are skipped; others map to a tower index or stay at -1.
			if(button.mName != null)
			{			
				int index = -1;
		      
				if(button.mName.compareTo("GatlingTower") == 0)
				{
					index = kGatlingTowerIndex;
				}
				else if(button.mName.compareTo("GooTower") == 0)
				{
					index = kGooTowerIndex;
				}
				else if(button.mName.compareTo("MissileTower") == 0)
				{
					index = kMissileTowerIndex;
				}
				else if(button.mName.compareTo("LightningTower") == 0)
				{
					index = kLightningTowerIndex;
				}
				else if(button.mName.compareTo("FlameTower") == 0)
				{
					index = kFlameTowerIndex;
				}
				else if(button.mName.compareTo("MortarTower") == 0)
				{
					index = kMortarTowerIndex;
				}
					
				// Only indices inside the class list are looked up, so a form listing towers the
				// map lacks leaves those buttons alone.
				if(index >= 0 && index < Map.getTowerClassList().size())
				{
					TowerClass towerClass = Map.getTowerClassList().elementAt(index);
					TechLevel techLevel = (TechLevel) towerClass.mTechLevels.elementAt(0);
					// Disabled buttons make doSetTowerBuild and doHandleButtonPress ignore them.
					button.mIsDisabled = mView.mMap.mPlayer.mResources < techLevel.mCost;
				}
			}
		}
	    
		// While a tower is selected, upgrade stays disabled unless another tier exists and its
		// cost is affordable.
		if(mSelectedTowerTileGridIndex != -1)
		{
			Tower tower = mView.mMap.getTowerAtTileGridIndex(mSelectedTowerTileGridIndex);
			boolean canAffordUpgrade = false;
			// Index 2 of 3 tiers gives 2 < 2, false, so a maxed tower cannot upgrade.
			if(tower.mTechLevelIndex < tower.mTowerClass.mTechLevels.size()-1)	//Can it upgrade?
			{
				TechLevel techLevel = (TechLevel)tower.mTowerClass.mTechLevels.elementAt(tower.mTechLevelIndex+1);
				canAffordUpgrade = (mView.mMap.mPlayer.mResources >= techLevel.mCost);
			}
		    
			// The sell button is left enabled.
			mUpgradeTowerButton.mIsDisabled = !canAffordUpgrade;
		}
	    
	    // The end-game countdown runs only while the text is showing.
	    if(mShowEndGameText)
	    {
	    	updateEndGameTextWithElapsedTime(dt);
	    }
	    
	    // Zero means no notification is pending.
	    if(0L != newHighScoreNotificationTime) {
			// Fires once 3000 ms have passed since the stored time, then clears the time so it
			// cannot fire again.
			if (System.currentTimeMillis() - newHighScoreNotificationTimeout > newHighScoreNotificationTime) {
				newHighScoreNotificationTime = 0L;
				mSwitchToHighScoreList = true;
			}
		}
		
		// The flag is cleared before switching, so a failed switch is not retried.
		if (mSwitchToHighScoreList) {
			// The next render recentres the camera, and the score list highlights the newest score
			// for this map.
			mSwitchToHighScoreList = false;
			Can.FIX_THAT_SCROLL = true;
			try {
				mShowEndGameText = false;
				ScoresForm form = (ScoresForm)mUserInterface.switchToBackgroundFormWithName( UserInterface.kScoresFormNameID );
				form.mHighlightNewestHighScore = true;
				form.mMapName = mView.mMap.mName;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	


}
