/*
 * Runs one level of a tower-defence game. It parses a map description from an XML resource into
 * tile sizes, build bounds, blocked tiles, paths and waves, then plays each wave by spawning
 * enemies from streams. A tile grid marks towers and blocked tiles as non-null entries, and the
 * path finder routes ground enemies around them. Each frame, updateWithElapsedTime advances the
 * countdown, spawning, entity updates, removals and the end of the wave, and renderWithElapsedTime
 * draws the background, three render lists, projectiles and overlays. reset must run after loading
 * and before play, because it creates the entity lists, the tile grid and the path finder. Saving
 * and restoring share one serializer that writes or reads fields in a fixed order, so both
 * directions must stay in step.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class Map {
    /**
     * Applied through addScore when a tower that has been simulated is sold, so difficulty scales
     * it: on hard -2500 × 1.5 gives -3750. If the result would push the score below zero, the
     * score is set to zero instead.
     */
    public static final int kSellTowerScorePenalty = -2500;
    /**
     * Multiplied by the remaining health when the last wave is beaten. For example, 20 health
     * gives 20000 before addScore applies the difficulty scale.
     */
    public static final int kRemainingHealthScoreBonus = 1000;
    /**
     * Multiplied by the remaining resources, both when the map is completed and when health
     * reaches zero. For example, 350 resources give 3500 before difficulty scaling.
     */
    public static final int kRemainingResourceScoreBonus = 10;

    /**
     * Seconds counted down by updateWithElapsedTime while mWaveIndex is -1. reset copies this
     * value into mGameCountdownTimer, and the first wave begins when the timer reaches zero.
     */
    public static final float kTimeBeforeFirstWave = 10f;

    /**
     * Opacity units per second for the stream start indicators. At 2, an indicator goes from fully
     * hidden to fully shown in half a second.
     */
    public static final float kStreamIndicatorFadeSpeed = 2f;
    /**
     * Seconds the full-screen red flash lasts after an enemy escapes. renderEscapeFlash subtracts
     * each frame's elapsed time from mTimeToShowFlash.
     */
    public static final float kEscapeFlashLength = 0.1f;

    /**
     * Name of the single save record. Saving, restoring, deleting, existence checks and the header
     * read in setMapNameFromSaveFile all use it.
     */
    public static final String kSaveGameFilename = "FieldrunnersState";
    /**
     * Written as the first value by serializeWithBinaryFile. On load, if the value read back
     * differs, the rest of the file is not read.
     */
    public static final int kSaveGameMagicNumber = -1168197103;

    /**
     * PACK_VERSION_NUMBER combines these three values into release × 10000 + major × 100 + minor,
     * which gives 10202 for 1, 2, 2.
     */
    public static final int kGameReleaseVersion = 1;
    public static final int kGameMajorVersion = 2;
    public static final int kGameMinorVersion = 2;

    /**
     * Shared by every map. The getters create these lists on first use, and loadCommonResources
     * fills them. Save files store each tower's and projectile's class as an index into these
     * lists, so their order must match between saving and loading.
     */
    public static Vector<ProjectileClass> gProjectileClassList = null;
    public static Vector<TowerClass> gTowerClassList = null;
    
    public static final int kWaveToUnlockEndlessMode = 100;
    public static final int kWaveToUnlockExtendedMode = 100;
    /**
     * Compared with the zero-based unbounded wave index, so the value 49 is reached as round 50
     * begins, which matches the locked-map text.
     */
    public static final int kWaveToUnlockMaps = 49; // note zero-based
    /**
     * Zero-based, so fast forward unlocks as round 75 begins.
     */
    public static final int kWaveToUnlockFastForward = 74; // note zero-based

    public static final int kMaxRecordedReplayEvents = 2000;
    /**
     * Length of the official map name table. checkUnlockablesAtWaveIndex loops only to this count
     * minus one, because the last official map has no next map to unlock.
     */
    public static final int kNumOfficialMaps = 3;
    
	/**
	 * One slot per tile, in row-major order (index = y × mTilesAcross + x). Null means the tile is
	 * open. A tower or a dummy entity marks the tile as blocked for the path finder and for
	 * building.
	 */
	Entity [] mTileGrid;
	/**
	 * Filled by initPlacementGrid with 12 floats (six x,y vertex pairs forming two triangles) for
	 * each drawn tile. renderPlacementGridWithElapsedTime reads the corner pairs at offsets 0,1
	 * and 8,9.
	 */
	float [] mPlacementGridVertexPositions;
    /**
     * Holds the tile count of the whole build rectangle while the vertex array is sized, then the
     * number of checkerboard tiles actually written.
     */
    int mPlacementGridTileCount;
	
	Fieldrunners mApp;
	MapScreen mView;
	
	GameHudForm mGameHudForm;
	
	/**
	 * Filled only by overlays whose renderOrder is "last". They are drawn after every entity and
	 * projectile, and only the escape flash is drawn over them.
	 */
	Vector<MapOverlay> mRenderLastOverlayList;
	
	PathFinder mPathFinder;
	
    Image mMapTextureID;
    Image mWallsTextureID;
    int mGridTextureID; //textures
    int mShadowMapTextureID;
    
	Vector<Projectile> mProjectileList;
	/**
	 * Every live enemy is in this list and also in either mRenderList (ground) or mRenderLastList
	 * (air). The update loop removes a finished enemy from both.
	 */
	Vector<Enemy> mEnemyList;
	Vector<Tower> mTowerList;
    public int mPlaybackSpeed;
	/**
	 * Recomputed on every render. updateWithElapsedTime reads the value from the previous render
	 * to decide which wave's indicators fade in between waves.
	 */
	int mStreamIndicatorWaveIndex;
	int mCurrentReplayEventIndex;
    boolean mRestoringGameState;
    boolean mRenderPlacementGrid;
    boolean mShowStreamIndicatorArrows = false;
	boolean mFirstWave;
    boolean mRecordReplay;

    /**
     * Sorted with QuickSorter before each draw. It holds towers and ground enemies.
     */
    Vector<Entity> mRenderList; //ultimately the ones that render in the middle
    Vector<Entity> mRenderFirstListUnsorted; //Renders on the bottom. No sorting
    Vector<Entity> mRenderLastList; //Rendered on top. Mainly for fliers.
    /**
     * One entry per stream of the current wave, index-aligned with wave.mStreams. beginWave grows
     * or shrinks the list to match the wave's stream count.
     */
    Vector<StreamStats> mStreamStatsList;
	/**
	 * Order matches the order of the path tags in the map file. A stream's path name is turned
	 * into an index into this list.
	 */
	Vector<Path> mPathList;

    String mName;
    String mFilename;
    Player mPlayer;  
	
    int mDifficultyLevel;
    int mGameplayMode;
    float mGameCountdownTimer;
    /**
     * Incremented once per update call while a wave is active, so it counts frames rather than
     * seconds. It is saved and restored.
     */
    long mCurrentPlayTimeTick;
	/**
	 * Index into mWaves after endless-mode folding. It is -1 before the first wave starts.
	 */
	int mWaveIndex;
	/**
	 * Keeps growing past the defined waves in endless mode. Round numbers, unlock checks and the
	 * high score table use this index, not mWaveIndex.
	 */
	int mUnboundedWaveIndex;
	/**
	 * Total, over all streams of the current wave, of enemies that have not spawned yet. beginWave
	 * sets it, and each spawn lowers it by one.
	 */
	int mNumSpawnsRemaining;
	int mNumEnemiesAlive;
	boolean mIsCompleted;
	boolean mHighScoreAchieved;
	Vector<Wave> mWaves;
    /**
     * Tile grid indices read from the BlockedTiles section. initTileGrid places a dummy entity on
     * each one, and renderBlockedTilesWithElapsedTime paints them red.
     */
    Vector<Integer> mBlockedTiles;
    String mImageFilename = null;
    String mShadowMapImageFilename = null;
	int mPathingType;
	tGameState mGameState;
	/**
	 * Holds the running state across suspendGameState and resumeGameState.
	 */
	tGameState mSavedGameState;
    
    tDirection mInitialFocusRegion;
    
    float mPlacementGridOpacity;
    float mShadowMapOffsetU, mShadowMapOffsetV;
    float mShadowMapMovementSpeedX, mShadowMapMovementSpeedY;
    float mShadowMapTilingU, mShadowMapTilingV;    
    /**
     * Extra health per fold of the endless cycle. beginWave multiplies it by the number of folds
     * and by the cycle length.
     */
    float mEndlessModeHealthModifier;
    
	int mStartingHealth;
	int mStartingResources;
	int mTilesAcross;
	int mTilesDown;
	int mTileWidth; 
	int mTileHeight;
	int mOffsetX; 
	int mOffsetY; 
	/**
	 * One-based in the map file. After parsing, both bounds are made zero-based and clamped to the
	 * defined waves, and endless mode cycles through this inclusive range.
	 */
	int mEndlessModeWaveStart;
	int mEndlessModeWaveEnd;
	/**
	 * Inclusive tile bounds of the area where towers may be built. Both isValidBuildLocation and
	 * the placement grid use them.
	 */
	int mMinBuildTileX; 
	int mMinBuildTileY; 
	int mMaxBuildTileX; 
	int mMaxBuildTileY; 
	/**
	 * Inclusive tile bounds of the visible area. The minimum values shift the world offset so that
	 * the first visible tile is drawn at the offset given in the file.
	 */
	int mMinVisibleTileX; 
	int mMaxVisibleTileX; 
	int mMinVisibleTileY; 
	int mMaxVisibleTileY; 
	int mImageWidth; 
	int mImageHeight; 
	
	/**
	 * True only while reset tears down the old lists, so kill and escape notices during that time
	 * leave the counters alone.
	 */
	boolean mIgnoreGameNotifies;
    static FontStrip mArtFont = null;
	
	
	public final static String MAP_NAME_GRASSLANDS = "grasslands";
    public final static String MAP_NAME_CROSSROADS = "crossroads";
    public final static String MAP_NAME_DRYLANDS = "drylands";   

    private long currentFreeHeap = 0L;
    private long lastHeapUpdate = 0L;
    private static long HEAP_UPDATE_INTERVAL = 1000L;

    /**
     * Seconds left of the red escape flash. The flash is drawn while this value is above zero.
     */
    float mTimeToShowFlash = 0.0f;
    /**
     * Seeded from the clock. UpdateEnemyPos uses it to place enemies whose stream has no valid
     * path.
     */
    public static Random sRan = new Random(System.currentTimeMillis());
    
    /**
     * Many fields are first set to -1 and then partly overwritten with 0. Those left at -1
     * (starting health and resources, tile counts and sizes, offsets) stay so unless the map
     * file's root attributes set them. The entity lists, tile grid, path finder and player stay
     * null until reset runs.
     */
    public Map(MapScreen view, Fieldrunners app) {
    	mStartingHealth = -1; 
    	mStartingResources = -1; 
    	mTilesAcross = -1; 
    	mTilesDown = -1; 
    	mTileWidth = -1; 
    	mTileHeight = -1; 
    	mOffsetX = -1; 
    	mOffsetY = -1; 
    	mEndlessModeWaveStart = -1; 
    	mEndlessModeWaveEnd = -1; 
    	mMinBuildTileX = -1; 
    	mMinBuildTileY = -1; 
    	mMaxBuildTileX = -1; 
    	mMaxBuildTileY = -1; 
    	mMinVisibleTileX = -1; 
    	mMaxVisibleTileX = -1; 
    	mMinVisibleTileY = -1; 
    	mMaxVisibleTileY = -1; 
    	mImageWidth = -1; 
    	mImageHeight = -1; 
    	
        // Non-null, so the indexOf check after parsing can still run when the map names no image.
        mImageFilename = "";
    			
		mApp = app;
		
		
		mPathList = new Vector<Path>();
		mWaves = new Vector<Wave>();
		mBlockedTiles = new Vector<Integer>();
		mRenderLastOverlayList = new Vector<MapOverlay>();
		
		mTileGrid = null;
		mPlacementGridVertexPositions = null;
		mStreamStatsList = null;
		
		mGameHudForm = null;
		mPathFinder = null;
		mName = null;
		mFilename = null;
		mPlayer = null;
		
		mView = view;
        mDifficultyLevel = tDifficultyLevel.kDifficultyLevel_Medium;
        mGameplayMode = tGameplayMode.kGameplayMode_Classic;
        mPlaybackSpeed = 1;    
        
        mMapTextureID = null;
    	mWallsTextureID = null; 
    	mGridTextureID = 0; 
    	mShadowMapTextureID = 0;	        	
    	mMinBuildTileX = 0; 
    	mMinBuildTileY = 0; 
    	mMaxBuildTileX = 0; 
    	mMaxBuildTileY = 0; 
    	mMinVisibleTileX = 0; 
    	mMaxVisibleTileX = 0; 
    	mMinVisibleTileY = 0; 
    	mMaxVisibleTileY = 0; 
    	mEndlessModeWaveStart = 0; 
    	mEndlessModeWaveEnd = 0; 
    	mEndlessModeHealthModifier = 1.f;
    	    	
    	mStreamIndicatorWaveIndex = -1; 
    	mImageWidth = 0; 
    	mImageHeight = 0;     	
    	
        mPlacementGridOpacity = 0.2f;
    	mShadowMapOffsetU = 0.f; 
    	mShadowMapOffsetV = 0.f; 
    	mShadowMapMovementSpeedX = 0.f; 
    	mShadowMapMovementSpeedY = 0.f; 
    	mShadowMapTilingU = 1.f; 
    	mShadowMapTilingV = 1.f;
    	
        mIgnoreGameNotifies = false;
        mRestoringGameState = false;
        mHighScoreAchieved  = false;        
                
        mShowStreamIndicatorArrows  = true;
        
        mInitialFocusRegion = tDirection.kDirection_None;
    }

    /**
     * Only fast forward has text. Any other feature gives null, which callers treat as nothing to
     * announce.
     */
    public static String getAchievementStringForGameplayFeature(tGameplayFeature feature)
    {
        String achievementString = null;

        if (feature == tGameplayFeature.kGameplayFeature_FastForward)
        {
            achievementString = "Fast Forward Unlocked";
        }

        return achievementString;
    }

    /**
     * When the Can.UNLOCK_ALL_FEATURES flag is set, this returns true without consulting Settings.
     * That also stops unlockGameplayFeature from storing or announcing anything.
     */
    public static boolean isGameplayFeatureUnlocked(tGameplayFeature feature, String mapName)
    {
        if (Can.UNLOCK_ALL_FEATURES)
            return true;
        else
            return Settings.IsGameplayFeatureUnlocked(feature, mapName);
    }

    /**
     * Returns achievement text only when this call changes the stored state. A repeat call returns
     * null and writes nothing.
     */
    public static String unlockGameplayFeature(tGameplayFeature feature, String mapName)
    {
        boolean unlocked = isGameplayFeatureUnlocked(feature, mapName);
        
        String achievementString = null;

        if (!unlocked)
        {
            Settings.UnlockGameplayFeature(feature, mapName);
            achievementString = getAchievementStringForGameplayFeature(feature);
        }

        return achievementString;
    }

    /**
     * The mode is stored as unlocked on the first call, but the text is returned only for the
     * endless and extended modes and only on that first call.
     */
    public static String unlockGameplayMode(int mode, String mapName)
    {
        String achievementString = null;

        if (mode == tGameplayMode.kGameplayMode_Extended)
            achievementString = "Extended Mode Unlocked";
        else
            if (mode == tGameplayMode.kGameplayMode_Endless)
                achievementString = "Endless Mode Unlocked";

        if (!Settings.IsGameplayModeUnlocked(mode, mapName))
            Settings.UnlockGameplayMode(mode, mapName);
        else
            achievementString = null;

        return achievementString;
    }

    /**
     * The text is returned only on the call that stores the unlock, so a map already unlocked is
     * never announced twice.
     */
    public static String unlockMap(String mapName)
    {

        String achievementString = null;

        if (!Settings.IsMapUnlocked(mapName))
        {
            Settings.UnlockMap(mapName);
            achievementString = "New Map Unlocked";
        }

        return achievementString;
    }
    
    /**
     * Asks the path finder for a route from the enemy's current tile to the goal tiles of its
     * stream's path. It then sets the current node to the last stored node, or to 0 when the route
     * is empty, and files the enemy in the render list that matches its type.
     */
    public void addEnemy(Enemy enemy)
    {
        Point pos = getTilePosFromTileGridIndex(enemy.mTileGridIndex);

        // The route is not searched when no wave is active, for example while mWaveIndex is -1. In
        // that case the enemy keeps whatever path nodes it already has. Air enemies pass true so
        // the search can treat them differently.
        if ((mWaveIndex >= 0) && (mWaveIndex < mWaves.size())) {
            Wave wave = mWaves.elementAt(mWaveIndex);
        	final Stream stream = (Stream) wave.mStreams.elementAt(enemy.mStreamIndex);
        	Path path = mPathList.elementAt(stream.mPathIndex);
        	
        	final Vector<Integer> goalTiles = path.mGoalTiles;
        
        	mPathFinder.findPathFromTilePos(pos.x, pos.y, mTileGrid, enemy.mPathNodes, this, enemy.mEnemyClass.mType == tEnemyType.kEnemyType_Air, goalTiles);
        }
        
        enemy.mCurrentPathNode = enemy.mPathNodes.size() - 1;
        if (enemy.mCurrentPathNode < 0)
            enemy.mCurrentPathNode = 0;
        
        // Ground enemies go into the sorted middle list among the towers. Air enemies go into the
        // top list so they are drawn over everything on the ground.
        if (enemy.mEnemyClass.mType != tEnemyType.kEnemyType_Air) {
        	mRenderList.addElement(enemy);
        }
        else
        {
        		mRenderLastList.addElement(enemy);
        }
        mEnemyList.addElement(enemy);
    }
	
    public void addProjectile(Projectile projectile)
    {
    		mProjectileList.addElement(projectile);
    }

    /**
     * Scales by difficulty: easy → 0.5, medium → 1, hard → 1.5, anything else → 1. The float
     * result is truncated toward zero, so -2500 on easy gives -1250.
     */
    public void addScore(int score)
    {
        float scale = 1.f;
        if (mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Easy)
            scale = 0.5f;
        else if (mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Medium)
            scale = 1.f;
        else if (mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Hard)
            scale = 1.5f;

        int finalAmnt = (int)(((float)score)*scale);

        // The zero clamp tests the scaled amount before the Can.MULTIPLY_SCORE_BY_5 multiplier is
        // applied. For example, 1000 on hard adds 1500, or 7500 when the flag is set, and a
        // penalty larger than the score leaves exactly 0.
        if (mPlayer.mScore + finalAmnt < 0)
            mPlayer.mScore = 0;
        else
        	if (Can.MULTIPLY_SCORE_BY_5)
        		mPlayer.mScore += finalAmnt*5;
            else
            	mPlayer.mScore += finalAmnt;
    }
    
    /**
     * Does nothing when the tile already holds a tower or a blocked-tile dummy. Otherwise the
     * tower fills the grid slot first, so the re-pathing that follows already routes ground
     * enemies around it.
     */
    public void addTower(Tower tower) {
        if (mTileGrid[tower.mTileGridIndex] == null)
        {
        	mRenderList.addElement(tower);
            
    		mTileGrid[tower.mTileGridIndex] = tower;
    		// Sets the type tag on the grid entry. isTowerAtTileGridIndex, the sell code and the
    		// update loop all identify towers by this tag.
    		mTileGrid[tower.mTileGridIndex].mType = Entity.kTowerType;            
            
            updatePathingForAllEnemies(); 
        	mTowerList.addElement(tower);
        }
    }
    

    public void autosave() {
        saveGameState();
    }

    /**
     * Endless mode never runs out of waves. mUnboundedWaveIndex keeps counting past the
     * defined waves, and beginWave folds it back.
     */
    public void beginNextWave()
    {
    	// Outside endless mode, nothing happens once the last wave is reached. For example, with
    	// 10 waves and mWaveIndex 9, the test 10 < 10 fails, so no wave starts.
    	if (mGameplayMode == tGameplayMode.kGameplayMode_Endless || mWaveIndex + 1 < mWaves.size()) // endless mode has no last wave
        {
            System.gc();
        	// The unbounded index goes up before the unlock check, so the check sees the
        	// zero-based number of the round that is starting.
        	mUnboundedWaveIndex++;
    		checkUnlockablesAtWaveIndex( mUnboundedWaveIndex );
        	if (mFirstWave)
            {
                mFirstWave = false;
            }
            // The unbounded index is passed unchanged. beginWave folds it back into the defined
            // waves for endless mode.
            beginWave(mUnboundedWaveIndex, false);
    		unpauseGame();
            
            // Clears the playback button toggle to match the state set by unpauseGame.
            mGameHudForm.mPlaybackButton.mIsToggled = false;
		}
    }
    
    /**
     * Maps waveIndex onto a defined wave. Past the last wave in endless mode, it subtracts the
     * cycle length (end - start + 1) until the index is at most mEndlessModeWaveEnd. For example,
     * with 60 waves, start 9 and end 59, index 70 becomes 70 - 51 = 19 after one fold. Each
     * stream's StreamStats then gets its enemy class and its spawn counters reset.
     */
    public void beginWave( int waveIndex, boolean forceStreamReset)
    {
        if (waveIndex < mWaves.size() || mGameplayMode == tGameplayMode.kGameplayMode_Endless)
        {
        	Wave oldWave = null;
        	Wave wave = null;
        	
            // The previous wave is folded the same way, so its stream enemy files can be compared
            // with the new ones. For example, with 60 waves, index 60 gives 60 - 51 = 9.
            int modifiedOldWaveIndex = waveIndex - 1;
            int oldWaveCircleCount = 0;
            
            if (modifiedOldWaveIndex >= 0) {
                while (modifiedOldWaveIndex >= mWaves.size()) {
                    oldWaveCircleCount++;
                    modifiedOldWaveIndex -= (mEndlessModeWaveEnd - mEndlessModeWaveStart + 1);
                }            
            	oldWave = mWaves.elementAt(modifiedOldWaveIndex);
            }
            
        	mWaveIndex = waveIndex;

        	int waveCircleCount = 0;
            // Indices inside the defined waves are used as they are. Folding applies only past the
            // last wave.
            if (mWaveIndex >= mWaves.size()) {
                while (mWaveIndex > mEndlessModeWaveEnd) {
                    waveCircleCount++;
                    mWaveIndex -= (mEndlessModeWaveEnd - mEndlessModeWaveStart + 1);
                }                
            }
        	// When the Can.JUST_ONE_WAVE flag is set, wave 0 is played every time, whatever the
        	// index.
        	if (Can.JUST_ONE_WAVE)
            	wave = mWaves.elementAt(0);
            else
            	wave = mWaves.elementAt(mWaveIndex);
            
            // Extra health fraction = folds × cycle length × mEndlessModeHealthModifier. Example:
            // 1 × 51 × 0.02 = 1.02, so the stream modifier becomes × 2.02.
            float healthModifier = waveCircleCount * (mEndlessModeWaveEnd - mEndlessModeWaveStart + 1)*mEndlessModeHealthModifier;
            // Recomputed from this wave's streams only. Spawns still pending from the old wave are
            // dropped.
            mNumSpawnsRemaining = 0;              
            
        	for (int i=0; i<wave.mStreams.size(); i++)
            {
            	final Stream stream = (Stream)wave.mStreams.elementAt(i);
				Stream oldStream = null;
            	if ((oldWave != null) && (i < oldWave.mStreams.size()))
                {
            		oldStream = (Stream)oldWave.mStreams.elementAt(i);
                }
				StreamStats stats = null;
				// Grows the stats list so it matches this wave's streams. Extra entries are
				// trimmed after the loop.
				if (i >= mStreamStatsList.size()) 
				{
					stats = new StreamStats();
					mStreamStatsList.addElement(stats);
				}
				else
				{
					stats = mStreamStatsList.elementAt(i);
				}
                
                // The enemy class is reloaded when a reset is forced, when there is no previous
                // wave or no stream at this slot in it, or when the enemy file differs. Otherwise
                // the class loaded for this slot in the last wave is reused.
                boolean createNewEnemyClass = false;
                
                if (forceStreamReset)
                    createNewEnemyClass = true;
                else if (oldWave == null)
                    createNewEnemyClass  = true;
                else if (oldStream == null)
                    createNewEnemyClass  = true;
                else if ((oldWave != null) && (oldStream != null))
                {
                    if ( oldStream.mEnemyFile.compareTo(stream.mEnemyFile) != 0 )
                        createNewEnemyClass = true;
                }               
                
                if (createNewEnemyClass)
                {
                    // The old class is cleaned up before it is replaced.
                    if (stats.mEnemyClass != null)
                    {
						stats.mEnemyClass.CleanUp();
						stats.mEnemyClass = null;
                    }
                    
                    if (stream.mEnemyFile != null)
                    {
                        String filename;
                            // The enemy definition path is built from the stream's enemyFile
                            // attribute as /Enemies/<name>.enemy.
                            filename = "/Enemies/" + stream.mEnemyFile + ".enemy"; 
                        if (filename != null)
							stats.mEnemyClass = new EnemyClass(filename);
                    }
                }
                
				stats.mNumSpawnsRemaining = stream.mEnemyCount;
				// Both timers start at minus the start delay and count up, so the first spawn
				// happens when they reach zero. For example, a delay of 3 means the first enemy
				// appears after 3 seconds.
				stats.mTimeBeforeNextSpawn = -stream.mDelayStart;
				stats.mTimeSinceStreamStart = -stream.mDelayStart;
				// Health becomes base × (1 + fold factor). For example, a base of 1.5 with a fold
				// factor of 1.02 gives 1.5 + 1.53 = 3.03. Without folding, the base is used
				// unchanged.
				stats.mHealthModifier = stream.mHealthModifier + (stream.mHealthModifier * healthModifier);
				mNumSpawnsRemaining += stream.mEnemyCount;
           }

            // Removes stats entries left over from an earlier wave that had more streams, so
            // stream indices and stats stay aligned.
            while ( mStreamStatsList.size() > wave.mStreams.size() ) 
            {
                mStreamStatsList.removeElementAt(mStreamStatsList.size()-1);  
            }
                
            updateStatusTextWithCurrentRound();
        }
    }
    
    /**
     * Deducts the cost of tech level 0 only when the tile was empty and the tower was actually
     * added. An occupied tile leaves both the grid and the resources unchanged.
     */
    public void buyTower(Tower tower) {
        if (mTileGrid[tower.mTileGridIndex] == null)
        {
        	addTower(tower); 
        	TechLevel level = (TechLevel)tower.mTowerClass.mTechLevels.elementAt(0);
            mPlayer.mResources -= level.mCost;
        }
    }        
    
    public void checkUnlockablesAtWaveIndex( int waveIndex )
    {
        // Reaching the unlock wave on an official map unlocks the next one
        for ( int mapIndex = 0 ; mapIndex < kNumOfficialMaps - 1 ; mapIndex++ )
        {
            String mapName = getOfficialMapNameForIndex(mapIndex);

            if ((mName != null) && (mName.compareTo(mapName) == 0))
            {
                // For example, on the first official map, reaching zero-based wave 49 unlocks the
                // second map. The HUD shows the achievement only the first time.
                if (waveIndex == kWaveToUnlockMaps)
                {
                    String achievementString = unlockMap(getOfficialMapNameForIndex(mapIndex + 1));

                    if (achievementString != null)
                    {
                        mGameHudForm.queueAchievement(achievementString);
                    }
                }
            }
        }
            
        // Fast forward unlocks at this wave on any map, including maps that are not official.
        if (waveIndex == kWaveToUnlockFastForward)
        {
            String achievementString = unlockGameplayFeature(tGameplayFeature.kGameplayFeature_FastForward, mName);

            if (achievementString != null)
            {
                mGameHudForm.showUnlockedGameplayFeatures();
                mGameHudForm.queueAchievement(achievementString);
            }
        }
    }
    
    public static void deleteSaveGame()
    {
        GameState.deleteFile(kSaveGameFilename);
    }
    
    public static boolean doesSaveGameExist()
    {
    	return GameState.doesFileExist(kSaveGameFilename);
    }
    
    /**
     * Adds the reward of the wave that just finished. If the game continues (endless mode, or
     * waves still remain), only the wave cleanup follows. After the final wave in other modes, it
     * unlocks the extended and endless modes, marks the map complete, adds the health and resource
     * bonuses and shows the win text.
     */
    public void endWave()
    {
    	Wave wave = mWaves.elementAt(mWaveIndex);    	
        mPlayer.mResources += wave.mResourceReward;
		if ((mGameplayMode == tGameplayMode.kGameplayMode_Endless)
				|| (mWaveIndex + 1 < mWaves.size()))
        {
        }
        else
        {
            String achievementString = unlockGameplayMode(tGameplayMode.kGameplayMode_Extended, mName);

            if (achievementString != null)
            {
                mGameHudForm.queueAchievement(achievementString);
            }

            String achievementString2 = unlockGameplayMode(tGameplayMode.kGameplayMode_Endless, mName);

            if (achievementString2 != null)
            {
                mGameHudForm.queueAchievement(achievementString2);
            }

            mIsCompleted = true;
			markMapAsComplete(mName);
            
            // The health bonus and the resource bonus go through addScore separately, so each is
            // scaled and clamped on its own.
            addScore(kRemainingHealthScoreBonus * mPlayer.mHealth);
            addScore(kRemainingResourceScoreBonus * mPlayer.mResources);
            
            mGameHudForm.showEndGameText(true);
        }

        cleanupWave();

        System.gc();
    }
    
    /**
     * Saves first, while the player and the game state are still usable, because saveGameState
     * does nothing once the state is Stopped or the player is null. Only after that are the
     * references dropped.
     */
    public void exitGame()
    {
        saveGameState();    

        // Cleanup
        mGameState = tGameState.kGameState_Stopped;

        mTileGrid = null;
        mPlacementGridVertexPositions = null;
        mStreamStatsList = null;
        
        mGameHudForm = null;

        mPathFinder = null;

        mName = null;
        mFilename = null;
        mPlayer = null;
        mPathFinder = null;

        mWaves.removeAllElements();

        mEnemyList.removeAllElements();

        this.mRenderLastOverlayList.removeAllElements();
        
        System.gc();
    }
    
    /**
     * Valid indices are 0 to 2. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static String getOfficialMapNameForIndex(int index) {
        String mapNameForIndex[] = {MAP_NAME_GRASSLANDS, MAP_NAME_CROSSROADS, MAP_NAME_DRYLANDS};
        return mapNameForIndex[index]; 
    }
    
    /**
     * Requires an exact, case-sensitive match. Any other name gives -1, and a null name throws.
     */
    public static int getIndexFromOfficialMapName(String mapName) {
    	if ( mapName.compareTo(getOfficialMapNameForIndex( 0 )) == 0 )
            return 0;
        else if ( mapName.compareTo(getOfficialMapNameForIndex( 1 )) == 0 )
            return 1;
        else if ( mapName.compareTo(getOfficialMapNameForIndex( 2 )) == 0 )
            return 2;
        else
            return -1;
    }

    /**
     * Index-aligned with getOfficialMapNameForIndex.
     */
    public static String getOfficialMapDescriptionForIndex(int mapIndex) {
        String mapDescription[] = {"Enemy forces emerge from the west gate in an attempt to infiltrate the base on the east side. ",
    							   "Enemies advance from both the north and west gates, crossing paths in the center. ",
    							   "A harder, air-focused map, with gates on the north, northwest and southwest sides. "};
    	return mapDescription[mapIndex];
    }

    /**
     * Index-aligned with the map names. Each text names the condition checked by
     * checkUnlockablesAtWaveIndex or endWave.
     */
    public static String getOfficialUnlockDescriptionForIndex(int mapIndex) {
        String unlockString[] = {"[LOCKED] To unlock, beat Classic mode.",
        						"[LOCKED] To unlock, reach round 50 on Grasslands.",
        						"[LOCKED] To unlock, reach round 50 on Crossroads."};
        return unlockString[mapIndex];
        
    }
    
    /**
     * Created on first call and then shared. Save files rely on the order of its entries.
     */
    public static Vector<TowerClass> getTowerClassList()
    {
        if (gTowerClassList == null) 
        {
            gTowerClassList = new Vector<TowerClass>();
        }
        return gTowerClassList;
    }

    public static Vector<ProjectileClass> getProjectileClassList()
    {
        if (gProjectileClassList == null) 
        {
            gProjectileClassList = new Vector<ProjectileClass>();
        }
        return gProjectileClassList;
    }

    /**
     * Writes vertices only for tiles whose x and y differ in parity, which draws a checkerboard.
     * The array is sized for every tile in the build rectangle, and the count is then lowered. For
     * example, a 4 × 2 build area has 8 tiles and an array of 96 floats, but only 4 tiles are
     * written.
     */
    public void initPlacementGrid()
    {
        int v, x, y, vertIndex;
        
        mPlacementGridTileCount = (mMaxBuildTileX - mMinBuildTileX + 1)*(mMaxBuildTileY - mMinBuildTileY + 1);

		mPlacementGridVertexPositions = new float [mPlacementGridTileCount*6*2];
		
		v = 0;

        for (y=mMinBuildTileY; y<mMaxBuildTileY + 1; y++)
        {
            for (x=mMinBuildTileX; x<mMaxBuildTileX + 1; x++)
            {
                // Skip tiles in a checkerboard pattern
                if (((x%2) == 0) && ((y%2) == 0)) //if x is even and y is even
                    continue;
                else if (((x%2) == 1) && ((y%2) == 1)) //if x is odd and y is odd
                    continue;
                
                // Twelve floats per tile form two triangles: (x,y), (x+1,y), (x,y+1) and (x+1,y),
                // (x+1,y+1), (x,y+1). Offsets 8 and 9 therefore hold the bottom-right corner.
                vertIndex = v*12;
				
                mPlacementGridVertexPositions[vertIndex] = (mTileWidth*x+mOffsetX);
                mPlacementGridVertexPositions[vertIndex+1] = (mTileHeight*y+mOffsetY);

                mPlacementGridVertexPositions[vertIndex+2] = (mTileWidth*(x + 1)+mOffsetX);
                mPlacementGridVertexPositions[vertIndex+3] = (mTileHeight*y+mOffsetY);

                mPlacementGridVertexPositions[vertIndex+4] = (mTileWidth*x+mOffsetX);
                mPlacementGridVertexPositions[vertIndex+5] = (mTileHeight*(y+1)+mOffsetY);

                mPlacementGridVertexPositions[vertIndex+6] = (mTileWidth*(x + 1)+mOffsetX);
                mPlacementGridVertexPositions[vertIndex+7] = (mTileHeight*y+mOffsetY);

                mPlacementGridVertexPositions[vertIndex+8] = (mTileWidth*(x + 1)+mOffsetX);
                mPlacementGridVertexPositions[vertIndex+9] = (mTileHeight*(y+1)+mOffsetY);
        
				mPlacementGridVertexPositions[vertIndex+10] = (mTileWidth*x+mOffsetX);
				mPlacementGridVertexPositions[vertIndex+11] = (mTileHeight*(y+1)+mOffsetY);
                
            	v++;
            }
        }
		
		mPlacementGridTileCount = v;
    }
    
    /**
     * Rebuilds the grid holding only the blocked tiles, so towers from an earlier game are no
     * longer on it. It then creates a path finder sized to the map. Each cell is compared with
     * every blocked tile in turn.
     */
    public void initTileGrid()
    {
        if (mTileGrid != null) 
        {
            // Releases the old grid's entities through the app class's CleanUp helper before the
            // array is replaced.
            Fieldrunners.CleanUp(mTileGrid);
            mTileGrid = null;            
			System.gc();
        }
		
		mTileGrid = new Entity[mTilesAcross*mTilesDown];
		
        for (int x = 0 ; x < mTilesAcross; x++)
			{
            for (int y=0; y<mTilesDown; y++)
				{
                int tileGridIndex = getTileGridIndexForTilePos(x, y);
                mTileGrid[tileGridIndex] = null; // towers
                	
                for (int i=0; i<mBlockedTiles.size(); i++)
                {
                    int blockedTileIndex = mBlockedTiles.elementAt(i).intValue();
                    if (tileGridIndex == blockedTileIndex)
                    {
                        // Dummy entity to represent the blocked tile. Path finding will
                        // consider tiles with non-null entities to be blocked
						mTileGrid[tileGridIndex] = Entity.dummyEntity();
                        break;
                    }
                }
				}
			}
		
		// The old path finder is dropped before a new one is sized to the current tile counts.
		if(mPathFinder != null)
		{
            mPathFinder = null;
			System.gc();
		}

        mPathFinder = new PathFinder();
        mPathFinder.initWithTilesAcross(mTilesAcross, mTilesDown);
    }
    
    public boolean isTileEmptyAtTileGridIndex(int tileGridIndex)
    {
        return (mTileGrid[tileGridIndex] == null);
    }

    public boolean isTowerAtTileGridIndex(int tileGridIndex)
    {
        if (mTileGrid[tileGridIndex] != null)
        {
            if (mTileGrid[tileGridIndex].mType == Entity.kTowerType)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null when the tile is empty, when it holds a blocked-tile dummy, or when the index
     * is not above 0.
     */
    public Tower getTowerAtTileGridIndex(int tileGridIndex)
    {
        Tower towerOut = null;

        if (tileGridIndex > 0 && (mTileGrid[tileGridIndex] != null))
        {
            if (mTileGrid[tileGridIndex].mType == Entity.kTowerType)
            {
                towerOut = (Tower)mTileGrid[tileGridIndex];
            }
        }

        return towerOut;
    }
    
    /**
     * Briefly marks the tile as blocked and runs the path finder from each of the four neighbours
     * (stages 0 to 3, toward path 0's goals). It then runs it from the first spawn tile of every
     * path (stage 4 onward, toward that path's goals), and clears the tile again. A failed
     * spawn-tile search rejects the site. A failed neighbour search is accepted unless a living
     * enemy stands on a node left in pathNodes.
     */
    public boolean isValidBuildLocation(int tileGridIndex) {
    	boolean validLocation = true;
    	
        int tileWasEmpty = 0;
        tileWasEmpty = (mTileGrid[tileGridIndex] == null) ? 1 : 0;
    	
    	Point pos = getTilePosFromTileGridIndex(tileGridIndex);
    	
    	// A tile outside the inclusive build rectangle is rejected before the grid is touched.
    	if ((pos.x < mMinBuildTileX) || (pos.x > mMaxBuildTileX) || (pos.y < mMinBuildTileY) || (pos.y > mMaxBuildTileY))
            return false;
    	
    	if (validLocation && tileWasEmpty != 0)
        {
            // Place a dummy tower on this tile
			mTileGrid[tileGridIndex] = Entity.dummyEntity();
            int x = 0, y = 0, spawnTileIndex;
            Vector<Integer> goalTiles = null;

            Vector<Point> pathNodes = new Vector<Point>();
            
            // Check the neighbouring tiles, then the spawn tile of every path
            int startTileIndex = 0;
            Path path = null;
            for (int stage=0; stage<4+mPathList.size(); stage++)
            {
                switch(stage)
                {
                // Stage 0 selects path 0, and stages 1 to 3 keep it, so all four neighbour checks
                // aim at path 0's goal tiles.
                case 0:
                    path = mPathList.elementAt(0);
                    
                    x = pos.x+1; // Check Right
                    y = pos.y;
                    startTileIndex = getTileGridIndexForTilePos(x, y);
                    break;
                case 1:
                    x = pos.x-1; // Check Left
                    y = pos.y;
                    startTileIndex = getTileGridIndexForTilePos(x, y);
                    break;
                case 2:
                    x = pos.x; // Check Top 
                    y = pos.y-1; 
                    startTileIndex = getTileGridIndexForTilePos(x, y);
                    break;
                case 3:
                    x = pos.x; // Check Bottom 
                    y = pos.y+1;
                    startTileIndex = getTileGridIndexForTilePos(x, y);
                    break;
                    default:                    	
                    	// Stage 4 checks path 0, stage 5 checks path 1, and so on, one stage per
                    	// path.
                    	path = mPathList.elementAt(Math.max(stage-4, 0));
                    	
                    	spawnTileIndex = (Integer)path.mSpawnTiles.elementAt(0);
                    	// pos is overwritten here. Every neighbour stage that reads it has already
                    	// run.
                    	pos = getTilePosFromTileGridIndex(spawnTileIndex);
                        x = pos.x;
                        y = pos.y;
                        startTileIndex = spawnTileIndex; 
                }
                	
                // A start tile that is occupied is skipped, and the result of the previous stage
                // carries over.
                boolean startTileEmpty = (mTileGrid[startTileIndex] == null);

                // Update the pathfinder with the dummy tower on this tile
                if(startTileEmpty)
                {
                    pathNodes.removeAllElements();
                    
                    validLocation = mPathFinder.findPathFromTilePos(x, y, mTileGrid, pathNodes, this, false, path.mGoalTiles);

                    // Also check if an enemy currently occupies a tile that is part of the new path
                    if (!validLocation && stage < 4)
                    {
                    	validLocation  = true;
                        for (int j=0; j<mEnemyList.size(); j++)
                        {
                        	Enemy e = mEnemyList.elementAt(j);
                            
                            // Only living enemies count. An enemy on any tile of the fallback
                            // route blocks the site.
                            if (e.mHealth > 0)
                            {
    							int enemyTileIndex = getTileGridIndexForWorldPos( (int) e.mX, (int) e.mY);
                                
                                for (int i=0; i<pathNodes.size(); i++)
                                {
                                    Point tile = pathNodes.elementAt(i);
                                    int nodeTileIndex = getTileGridIndexForTilePos(tile.x, tile.y);
                                    if (nodeTileIndex == enemyTileIndex)
                                    {
                                        validLocation = false;
                                        break;
                                    }
                                }
                            }
                            
                            if (!validLocation)
                                break;
                        }
                    }
                }
                    
                if (!validLocation)
                    break;
            }
            
            // Remove the dummy tower
			mTileGrid[tileGridIndex] = null;
            
            goalTiles = null;
        }
        else
        {
            // The tile is already occupied
            validLocation = false;
        }

        return validLocation;
    }
    
    /**
     * Same row-major formula as getTileGridIndexForTilePos, with no bounds check.
     */
    public int getTileGridIndexForTilePosX(int x, int y)
    {
        return mTilesAcross * y + x;
    }

    /**
     * Same calculation as getTileGridIndexForWorldPos. It returns -1 when the point lies outside
     * the grid.
     */
    public int getTileGridIndexForWorldPosX(int x, int y)
    {
        int tileGridIndex = -1;

        int tilePosX, tilePosY;
        tilePosX = (x - mOffsetX) / mTileWidth;
        tilePosY = (y - mOffsetY) / mTileHeight;

        if (tilePosX >= 0 && tilePosX < mTilesAcross && tilePosY >= 0 && tilePosY < mTilesDown)
        {
            tileGridIndex = getTileGridIndexForTilePos(tilePosX, tilePosY);
        }

        return tileGridIndex;
    }

    /**
     * Inverse of the row-major index. For example, with 16 tiles across, index 37 gives (5, 2).
     */
    public Point getTilePosFromTileGridIndex(int tileGridIndex)
    {    		    	
        return new Point(tileGridIndex % mTilesAcross, tileGridIndex / mTilesAcross);
    }
    
    /**
     * Sums the costs of tech levels 0 up to the tower's current level, then keeps 75% if the tower
     * has been simulated. For example, with level costs 100 and 150 at level 1, the sum is 250,
     * which becomes 187. Empty tiles and non-towers give 0.
     */
    public int getTowerSellCostAtTileGridIndex(int tileGridIndex)
    {
        int cost = 0;

        if (mTileGrid[tileGridIndex] != null)
        {
            if (mTileGrid[tileGridIndex].mType == Entity.kTowerType)
            {
                Tower tower = (Tower)mTileGrid[tileGridIndex];

                int techLevelIndex = 0;
                while (techLevelIndex <= tower.mTechLevelIndex)
                {
                	TechLevel level = (TechLevel)tower.mTowerClass.mTechLevels.elementAt(techLevelIndex);
                    cost += level.mCost;
                    techLevelIndex++;
                }

                if (tower.mHasBeenSimulated)
                {
                    // The compound assignment casts back to int, so 250 × 0.75 = 187.5 is
                    // truncated to 187.
                    cost *= 0.75f;
                }
            }
        }

        return cost;
    }
	
    /**
     * Returns the tile's top-left corner in world coordinates. Callers add half a tile to reach
     * the centre.
     */
    CGPoint getWorldPosFromTilePos(int x, int y) {
		return new CGPoint(x*mTileWidth + mOffsetX, y*mTileHeight +mOffsetY);
	}
	CGPoint getWorldPosFromTileGridIndex(int tileIndex) {
		int x = tileIndex%mTilesAcross;
		int y = tileIndex/mTilesAcross; 
		
		return getWorldPosFromTilePos(x, y);
	}
    
    /**
     * The score qualifies when there are fewer than five entries, or when it is not below the
     * fifth entry (index 4). A qualifying game is saved, then recorded, and the new row is flagged
     * for highlighting. Otherwise the save file is deleted.
     */
    public void handleGameEnd()
    {
        // Save current score as high score
        mHighScoreAchieved = true;
        if (Settings.NumHighScoreEntries(mName) >= 5)
        {
            // The stored entry is a string, and parseInt throws if it is not a number.
            int lowestHighScoreValue = Integer.parseInt( Settings.GetHighScore(mName, 4));
            if (mPlayer.mScore < lowestHighScoreValue)
            {
                mHighScoreAchieved = false;
            }
        }

        if (mHighScoreAchieved)
        {
            // mHighScoreAchieved is already true here, so saveGameState writes even when health
            // has reached zero.
            autosave();
        	Can.HIGHLIGHT_THIS_ROW_IN_HIGH_SCORES = Settings.SetHighScore(mName, mUnboundedWaveIndex, mPlayer.mScore);
        }
        else
        {
            deleteSaveGame();
        }
    }
    
    public void handleReplayEvents()
    {
    }

    /**
     * Must run before a map places towers or a save is restored, because towers take their classes
     * from these lists and save files refer to them by index. Each call appends new entries
     * without clearing the lists.
     */
    public static boolean loadCommonResources()
    {	    
        // Preload all tower and projectile classes
        Vector<ProjectileClass> projectileClassList = getProjectileClassList();
        Vector<TowerClass> towerClassList = getTowerClassList();

        String filename;

        // Projectiles
        String [] projectilePaths = { "projectile_missile", "projectile_goo", "projectile_lightning", "projectile_mortar", "projectile_flame" } ;        
        for (int i = 0; i < projectilePaths.length; ++i) {
        	  filename = "/Projectiles/" + projectilePaths[i] + ".projectile";
        	  ProjectileClass pc = new ProjectileClass(filename);
        	  projectileClassList.addElement(pc);
        }
        projectileClassList.trimToSize();
        
        // Towers
        String [] towerPaths = { "tower_gatling", "tower_goo", "tower_missile", "tower_flame", "tower_lightning", "tower_mortar" } ;        
          for (int i = 0; i < towerPaths.length; ++i) {
        	  filename = "/Towers/" + towerPaths[i] + ".tower";
        	  // Towers receive the projectile list, so the projectiles are loaded first.
        	  TowerClass tc = new TowerClass(filename, projectileClassList);
        	  towerClassList.addElement(tc);
        }
        
        towerClassList.trimToSize();
          
          // Load font
      mArtFont = new FontStrip( FontStrip.TITLE_FONT );        
       
        return true;
    }
    
    /**
     * Builds the resource path as /Maps/<name>.map and passes it on to loadFromURL.
     */
    public boolean loadFromFile(String URL, Form gameLoadingForm)
    {
		String mapPath = "/Maps/" + URL + ".map"; 
        
        int level_initial_capacity = 25950;
        
        boolean loaded;
		loaded = loadFromURL( mapPath, gameLoadingForm, level_initial_capacity);
		if (mGameHudForm != null) {
		    mView.mMap.mGameHudForm.mFirstTouch = true;
        }
        return loaded;
    }

    /**
     * Reads the root attributes, then the BlockedTiles, Overlays, Paths, Waves and
     * DifficultyModifiers sections, and finally the background image. Returns true in every case.
     * IO and XML exceptions are printed, and parsing stops where they occur.
     */
    public boolean loadFromURL(String url, Form gameLoadingForm, int level_initial_capacity)
    {
		int lastTag = -1;
		
		LoadingForm lForm = (LoadingForm) gameLoadingForm;
		
		lForm.updateLoadingProgressWithPercent(0);
		
		InputStream inputStream = getClass().getResourceAsStream(url);

        KXmlParser parser = new KXmlParser();
        try {
        	// A null encoding lets the parser detect the encoding from the stream.
        	parser.setInput(inputStream, null);
        } catch (Exception e) {
        	System.err.println("Error calling Input Stream with url:"+url);
        	e.printStackTrace();        	
        }

        String rootName;
        
        try {
            // The root tag's attributes hold the map-wide settings. Unrecognised names are
            // ignored, and a number that fails to parse throws NumberFormatException out of the
            // method.
            parser.nextTag();
            rootName = parser.getName();
            
            int numAttributes = parser.getAttributeCount();
            
            for (int i =0; i<numAttributes; i++) 
            {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                
                if (attrName.compareTo("image") == 0)
                {
                    mImageFilename = attrValue;
                }
                else if (attrName.compareTo("shadowMapImage") == 0)
                {
                	mShadowMapImageFilename = attrValue;
                }
                else if (attrName.compareTo("pathingType") == 0)
                {
                    // Any value other than "dynamic" selects static pathing.
                    if (attrValue.compareTo("dynamic") == 0)
                        mPathingType = tPathingType.PT_DYNAMIC;
                    else
                        mPathingType = tPathingType.PT_STATIC; // fixed path
                }
                else if (attrName.compareTo("tilesAcross") == 0)
                { 
                	mTilesAcross  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("tilesDown") == 0)
                { 
                	mTilesDown  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("tileWidth") == 0)
                { 
                	// Pixel sizes are scaled by the Can.BASE_SIZE_FOR_ART_RESOURCES factor and
                	// rounded by adding 0.5 before truncating. For example, 30 with a factor of
                	// 0.75 gives 22.5 + 0.5, which becomes 23.
                	mTileWidth  = (int) ((Integer.parseInt(attrValue)*Can.BASE_SIZE_FOR_ART_RESOURCES) + 0.5);
                }
                else if (attrName.compareTo("tileHeight") == 0)
                { 
                	mTileHeight  = (int) ((Integer.parseInt(attrValue)*Can.BASE_SIZE_FOR_ART_RESOURCES) + 0.5);
                }
                else if (attrName.compareTo("offsetX") == 0)
                { 
                	mOffsetX  = (int) ((Integer.parseInt(attrValue)*Can.BASE_SIZE_FOR_ART_RESOURCES) + 0.5);
                }
                else if (attrName.compareTo("offsetY") == 0)
                { 
                	mOffsetY  = (int) ((Integer.parseInt(attrValue)*Can.BASE_SIZE_FOR_ART_RESOURCES) + 0.5);
                }
                else if (attrName.compareTo("startingHealth") == 0)
                { 
                	mStartingHealth  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("startingResources") == 0)
                { 
                	mStartingResources  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("minBuildTileX") == 0)
                { 
                	mMinBuildTileX  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("minBuildTileY") == 0)
                { 
                	mMinBuildTileY  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("maxBuildTileX") == 0)
                { 
                	mMaxBuildTileX  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("maxBuildTileY") == 0)
                { 
                	mMaxBuildTileY  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("minVisibleTileX") == 0)
                { 
                	mMinVisibleTileX  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("maxVisibleTileX") == 0)
                { 
                	mMaxVisibleTileX  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("minVisibleTileY") == 0)
                { 
                	mMinVisibleTileY  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("maxVisibleTileY") == 0)
                { 
                	mMaxVisibleTileY  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("initialFocusRegion") == 0)
                { 
                	// Ignored
                }
                else if (attrName.compareTo("endlessModeWaveStart") == 0)
                { 
                	mEndlessModeWaveStart  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("endlessModeWaveEnd") == 0)
                { 
                	mEndlessModeWaveEnd  = Integer.parseInt(attrValue);
                }
                else if (attrName.compareTo("endlessModeHealthModifier") == 0)
                { 
                	mEndlessModeHealthModifier  = Float.parseFloat(attrValue);
                }
                else if (attrName.compareTo("gridOpacity") == 0)
                { 
                	mPlacementGridOpacity  = Float.parseFloat(attrValue);
                }
                else if (attrName.compareTo("shadowMapTilingU") == 0)
                { 
                	mShadowMapTilingU  = Float.parseFloat(attrValue);
                }
                else if (attrName.compareTo("shadowMapTilingV") == 0)
                { 
                	mShadowMapTilingV  = Float.parseFloat(attrValue);
                }
                else if (attrName.compareTo("shadowMapMovementSpeedX") == 0)
                { 
                	mShadowMapMovementSpeedX  = Float.parseFloat(attrValue);
                }
                else if (attrName.compareTo("shadowMapMovementSpeedY") == 0)
                { 
                	mShadowMapMovementSpeedY  = Float.parseFloat(attrValue);
                }
                else if (attrName.compareTo("showStreamIndicatorArrows") == 0)
                { 
                	if (attrValue.compareTo("yes") == 0)
                        mShowStreamIndicatorArrows = true;
                    else
                        mShowStreamIndicatorArrows = false;
                }
            }
            
            
            // Shifts the origin so that the first visible tile lands on the offset given in the
            // file. For example, offset 10, width 20 and minVisibleTileX 2 give -30, and tile 2
            // then starts at 2 × 20 - 30 = 10.
            mOffsetX -= mTileWidth*mMinVisibleTileX;
            mOffsetY -= mTileHeight*mMinVisibleTileY;
            
            // Path names in the order they appear. A name's position here equals its index in
            // mPathList.
            Vector<String> pathNames = new Vector<String>();

              lastTag = parser.nextTag();
              
              // Walks the root's child sections until the root end tag. Each branch leaves the
              // parser at its section's end, and the nextTag at the bottom moves on to the next
              // section.
              while (parser.getName() != rootName) 
              {
                String tagName = parser.getName();

                if (tagName.compareTo("BlockedTiles") == 0)
                {
                    // Each child tag with tileX and tileY becomes a grid index. A missing
                    // attribute stays -1. The index uses mTilesAcross, which the root attributes
                    // have already set.
                    if (parser.getEventType() == parser.START_TAG) 
                    {
                    	parser.nextTag();
                    	
                    	int endCurrentTag;
                    	
                    	do
        				{
                    		if(parser.getName() == "BlockedTiles")
                    			break;
                    		
                    		if (parser.getEventType() == parser.START_TAG)
                    			{
    	                        int tileX = -1;
    	                        int tileY = -1;
    	
    	                        int numBlockedAttributes = parser.getAttributeCount();
    	
    	                        for (int i =0; i<numBlockedAttributes; i++) 
    	                        {
    	                            String attrName = parser.getAttributeName(i);
    	                            String attrValue = parser.getAttributeValue(i);
    	
    	                            if (attrName.compareTo("tileX") == 0)
    	                            { 
    	                            	tileX  = Integer.parseInt(attrValue);
    	                            }
    	                            else if (attrName.compareTo("tileY") == 0)
    	                            { 
    	                            	tileY  = Integer.parseInt(attrValue);
    	                            }
    	                        }
    	
    	                        // For example, tileX 3 and tileY 2 with 16 tiles across give index
    	                        // 35.
    	                        mBlockedTiles.addElement(new Integer(getTileGridIndexForTilePos(tileX, tileY)));
                    			}
                    		
                    		// End tags of the child elements fail the START_TAG test and are only
                    		// stepped over. The loop ends at the BlockedTiles end tag.
                    		lastTag = parser.nextTag();
                    		endCurrentTag = parser.getEventType();

        				}while(((parser.getName().compareTo("BlockedTiles")) != 0) || (endCurrentTag != parser.END_TAG));

                    }
                }
                else if (tagName.compareTo("Overlays") == 0)
                {
                    // Each child may name an image from /Maps/, a position scaled like the tile
                    // sizes, and a render order. Only overlays that have an image and the order
                    // "last" are kept.
                    String renderOrderString = "";
                    lastTag = parser.nextTag();
                    while ("Overlays".compareTo(parser.getName())!=0) 
                    {
                    	MapOverlay overlay = new MapOverlay();
                    	
                    	for (int i =0; i<parser.getAttributeCount(); i++) 
                    	{
                    		System.out.println("getting attributes for overlays");
                    		String attrName = parser.getAttributeName(i);
                    		if (attrName.compareTo("image")==0)
                    		{
                    			overlay.mTexture=Image.createImage("/Maps/"+parser.getAttributeValue(i));
                    		}
                    		else if (attrName.compareTo("x")==0)
                    		{
                    			overlay.mX = (int) ((Float.parseFloat(parser.getAttributeValue(i))*Can.BASE_SIZE_FOR_ART_RESOURCES));
                    		}
                    		else if (attrName.compareTo("y")==0)
                    		{
                    			overlay.mY = (int) ((Float.parseFloat(parser.getAttributeValue(i))*Can.BASE_SIZE_FOR_ART_RESOURCES));
                    		}
                    		else if (attrName.compareTo("renderOrder")==0)
                    		{
                    			renderOrderString = parser.getAttributeValue(i);
                    		}	
                    	}
                    	
                    	if(overlay.mTexture != null){
                        	if (renderOrderString.compareTo("last") == 0){
                        		System.out.println("adding an element");
                        		mRenderLastOverlayList.addElement(overlay);
                        	}
                        	else
                        	{
                        		overlay = null;
                        	}
                        }
                        renderOrderString = "";
                        overlay = null;
                    	// Child end tags come round as loop iterations too. They carry no
                    	// attributes, so the overlay built for them has no texture and is dropped.
                    	lastTag = parser.nextTag();

                    }
                }
                else if (tagName.compareTo("Paths") == 0)
                {
                	// Each child tag of Paths is one path, and its tag name is the path's name. It
                	// holds SpawnTiles and GoalTiles lists of tileX/tileY entries.
                	lastTag = parser.nextTag();

                    while (parser.getName() != "Paths")
                    {
                        Path path = new Path();
                        
                        	// The name is recorded before the path is parsed, so its position
                        	// matches the path's index in mPathList.
                        	pathNames.addElement(parser.getName());
                        String pathTagName = parser.getName();
                        lastTag = parser.nextTag();

                        while (parser.getName() != pathTagName) 
                        {
                            String childTagName = parser.getName();
                            if (childTagName.compareTo("SpawnTiles") == 0)
                            {                               
                            	lastTag = parser.nextTag();

                                while ( parser.getName() != pathTagName )
                                { 
                                    int tileX = -1; 
                                    int tileY = -1;
                                    
                                    int numTileAttributes = parser.getAttributeCount();

                                    for (int i =0; i<numTileAttributes; i++) 
			                        {
			                            String attrName = parser.getAttributeName(i);
			                            String attrValue = parser.getAttributeValue(i);

			                            if (attrName.compareTo("tileX") == 0)
			                            { 
			                            	tileX  = Integer.parseInt(attrValue);
			                            }
			                            else if (attrName.compareTo("tileY") == 0)
			                            { 
			                            	tileY  = Integer.parseInt(attrValue);
			                            }
			                        }

                                    path.mSpawnTiles.addElement(new Integer(getTileGridIndexForTilePos(tileX, tileY)));
                                    
                                    lastTag = parser.nextTag();
                                    // After a tile's start tag, the first end tag closes the tile.
                                    // If a second end tag follows, the list itself has closed, so
                                    // the parser steps past it and leaves the list.
                                    if (parser.getEventType() == parser.END_TAG) {
                                    	lastTag = parser.nextTag();
                                    	if (parser.getEventType() == parser.END_TAG) {
                                    		lastTag = parser.nextTag();
                                    		break;
                                    	}
                                    }
                                    
                                }
                            }
                            else if (childTagName.compareTo("GoalTiles") == 0)
                            {
                            	lastTag = parser.nextTag();
                            	
                            	int endCurrentTag = parser.getEventType();
                            
                                // Reaching the Paths end tag here ends the child loop without
                                // reading goal tiles.
                                if((parser.getName().compareTo("Paths") == 0) && (endCurrentTag == parser.END_TAG))
                                	break;
                                else{
                                while (parser.getName() != pathTagName)
                                {
                                	int tileX = -1;
                                    int tileY = -1;
                                    
                                    int numTileAttributes = parser.getAttributeCount();

                                    for (int i =0; i<numTileAttributes; i++) 
			                        {
			                            String attrName = parser.getAttributeName(i);
			                            String attrValue = parser.getAttributeValue(i);

			                            if (attrName.compareTo("tileX") == 0)
			                            { 
			                            	tileX  = Integer.parseInt(attrValue);
			                            }
			                            else if (attrName.compareTo("tileY") == 0)
			                            { 
			                            	tileY  = Integer.parseInt(attrValue);
			                            }
			                        }
                                    path.mGoalTiles.addElement(new Integer(getTileGridIndexForTilePos( tileX, tileY)));
                                    
                                    lastTag = parser.nextTag();
                                    if (parser.getEventType() == parser.END_TAG) {
                                    	lastTag = parser.nextTag();
                                    	if (parser.getEventType() == parser.END_TAG) {
                                    		lastTag = parser.nextTag();
                                    		break;
                                    	}
                                    }
                                	}
                                }
                            }
                            else if (childTagName.compareTo("Indicators") == 0)
                            {
                            	
                            }                            
                        }

                        // The path is appended even when it has no spawn or goal tiles. Code that
                        // reads mSpawnTiles.elementAt(0) then throws for that path.
                        mPathList.addElement(path);
                        
                        path = null;

                        // After a path, an end tag means the Paths section has closed.
                        lastTag = parser.nextTag();
                        if (parser.getEventType() == parser.END_TAG) {
                        	break;
                        }
                    }
                }
                else if (tagName.compareTo("DifficultyModifiers") == 0)
                {
                	// Each child gives a one-based, inclusive wave range, a difficulty and a
                	// health modifier, and writes the modifier into those waves for that
                	// difficulty. mWaves is indexed directly, so the Waves section must come
                	// earlier in the file. Without a difficulty attribute, slot 3 is written.
                	lastTag = parser.nextTag();
                	
                	while (parser.getName() != "DifficultyModifiers")
                    {
                        int startWave = -1;
                        int endWave = -1;
                        int difficultyLevel = 3; // max
                        float healthModifier = 1.f;
                        
                        int numModifierAttributes = parser.getAttributeCount();

                        for (int i =0; i<numModifierAttributes; i++) 
                        {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);

                            if (attrName.compareTo("startWave") == 0)
                            { 
                            	startWave  = Integer.parseInt(attrValue);
                            }
                            else if (attrName.compareTo("endWave") == 0)
                            { 
                            	endWave  = Integer.parseInt(attrValue);
                            }
                            else if (attrName.compareTo("healthModifier") == 0)
                            { 
                            	healthModifier  = Float.parseFloat(attrValue);
                            }
                            else if (attrName.compareTo("difficulty") == 0)
                            { 
                            	if (attrValue.compareTo("easy") == 0)
                                {
                                    difficultyLevel  = tDifficultyLevel.kDifficultyLevel_Easy;
                                }
                                else if (attrValue.compareTo("medium") == 0)
                                {
                                    difficultyLevel  = tDifficultyLevel.kDifficultyLevel_Medium;
                                }
                                else if (attrValue.compareTo("hard") == 0)
                                {
                                    difficultyLevel  = tDifficultyLevel.kDifficultyLevel_Hard;
                                }
                            }
                        }
                                               
                        // Converts to zero-based indices. For example, startWave 5 and endWave 10
                        // cover indices 4 to 9.
                        startWave--;
                        endWave--;
                        for (int waveIndex = startWave; waveIndex <= endWave; waveIndex++)
                        {
                            Wave wave = mWaves.elementAt(waveIndex);
                            wave.mHealthModifiers[difficultyLevel] = healthModifier;
                        }

                        // The first nextTag skips the modifier's own end tag. An end tag for
                        // DifficultyModifiers after it ends the section.
                        parser.nextTag();
                        lastTag = parser.nextTag();
                        if((parser.getName().compareTo("DifficultyModifiers") == 0) && (lastTag == parser.END_TAG))
                        	break;
                    }
                }
                else if (tagName.compareTo("Waves") == 0)
                {
                	// Each Wave child carries resourceReward and holds one tag per stream, with
                	// the enemy file, count, spawn rate, start delay, health modifier and path
                	// name.
                	lastTag = parser.nextTag();
                    while (parser.getName() != "Waves")
                    {
                        Wave wave = new Wave();

                        int numWaveAttributes = parser.getAttributeCount();
                        for (int i =0; i<numWaveAttributes; i++) 
                        {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);

                            if (attrName.compareTo("resourceReward") == 0)
                            { 
                            	wave.mResourceReward  = Integer.parseInt(attrValue);
                            }
                        }
                        
                        lastTag = parser.nextTag();
                        while (parser.getName() != "Wave")
                        {
                            Stream stream = new Stream();
                            
                            String pathName = null;

                            int numStreamAttributes = parser.getAttributeCount();
                            
                            for (int i =0; i<numStreamAttributes; i++) 
                            {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);

                                if (attrName.compareTo("enemyFile") == 0)
                                { 
                                	stream.mEnemyFile  = attrValue;
                                }
                                else if (attrName.compareTo("count") == 0)
                                { 
                                	stream.mEnemyCount  = Integer.parseInt(attrValue);
                                }
                                else if (attrName.compareTo("spawnRate") == 0)
                                { 
                                	stream.mSpawnRate  = Float.parseFloat(attrValue);
                                }
                                else if (attrName.compareTo("delayStart") == 0)
                                { 
                                	stream.mDelayStart  = Float.parseFloat(attrValue);
                                }
                                else if (attrName.compareTo("healthModifier") == 0)
                                { 
                                	stream.mHealthModifier  = Float.parseFloat(attrValue);
                                }
                                else if (attrName.compareTo("path") == 0)
                                { 
                                	pathName  = attrValue;
                                }
                            }

                            // The stream's path name becomes the index of the first path with that
                            // name. An unmatched or absent name leaves the stream's default index,
                            // and update then places its enemies with UpdateEnemyPos if that index
                            // is outside mPathList.
                            if ((pathName != null) && (pathNames.size() > 0))
                            {
                                for (int i=0; i<pathNames.size(); i++)
                                {
                                    String name = pathNames.elementAt(i);
                                    
                                    if (pathName.compareTo(name) == 0)
                                    {
                                        stream.mPathIndex = i;
                                        break;
                                    }
                                }
                            }
                            
                            wave.mStreams.addElement(stream);

                            stream = null;
                        
                            // Skips the stream's end tag. An end tag for Wave after it closes the
                            // wave.
                            parser.nextTag();
                            lastTag = parser.nextTag();
                            if((parser.getName().compareTo("Wave") == 0) && (lastTag == parser.END_TAG))
                            	break;
                        }
                        
                        mWaves.addElement(wave);
                        
                        wave = null;

                        lastTag = parser.nextTag();
                        if((parser.getName().compareTo("Waves") == 0) && (lastTag == parser.END_TAG))
                        	break;
                    }
                }
                
                lastTag = parser.nextTag();
                if((parser.getName().compareTo(rootName) == 0) && (lastTag == parser.END_TAG))
    				break;
            }

            
            // Convert the endless mode wave bounds to zero-based indices and clamp them to the defined waves
            mEndlessModeWaveStart--;
            mEndlessModeWaveEnd--;
            // For example, file values 10 and 60 with 60 waves become 9 and 59. Absent attributes
            // stay at the constructor's 0, become -1, and are clamped to 0.
            mEndlessModeWaveStart = Math.min(Math.max(mEndlessModeWaveStart, 0), mWaves.size()-1);
            mEndlessModeWaveEnd = Math.min(Math.max(mEndlessModeWaveEnd, 0), mWaves.size()-1);
            // Any image name containing "grasslands" loads the fixed /Maps/grasslands.png. Other
            // names load /Maps/<image> as given.
            if (mImageFilename.indexOf("grasslands")>=0 ) {
                mMapTextureID = Image.createImage("/Maps/grasslands.png");
                }
              else {
              	mMapTextureID = Image.createImage("/Maps/"+mImageFilename);
              }
              
              // The background's pixel size is taken from the loaded image, not from the map
              // attributes.
              mImageWidth = mMapTextureID.getWidth();
              mImageHeight = mMapTextureID.getHeight();

            inputStream.close();
            inputStream = null;
            parser = null;
            
            } 
        catch (IOException e) 
        {
        	e.printStackTrace();
        	
        } catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
        }
        // Closes the stream again when an exception left it open. A stream already closed and set
        // to null is skipped.
        try {
            if (inputStream != null) inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    	parser = null;
    	inputStream = null;
        mBlockedTiles.trimToSize();
        mPathList.trimToSize();
        mWaves.trimToSize();
        System.gc();
    	return true;
    }
 
    
    public void markMapAsComplete(String mapName)
    {
    }

    /**
     * The global alive count drops even when the enemy's stream index is outside the stats list.
     * Only the per-stream count is skipped in that case.
     */
    void notifyEnemyHasBeenKilled(Enemy enemy) {
		if (!mIgnoreGameNotifies)
        {
            mNumEnemiesAlive--;
			if (enemy.mStreamIndex < 0 || enemy.mStreamIndex >= mStreamStatsList.size())
				return;
            StreamStats stats = mStreamStatsList.elementAt(enemy.mStreamIndex);
            stats.mNumEnemiesAlive--;
		}
	}
	
    /**
     * Subtracts the enemy's damage from health unless the Can.ENABLE_INFINITE_LIVES flag is set,
     * then starts the red flash. At zero health or below, it adds the resource bonus, clamps
     * health to 0, pauses the game and shows the loss text.
     */
    void notifyEnemyHasEscaped(Enemy enemy) {
		int penalty = enemy.mEnemyClass.mDamage;

        if (!mIgnoreGameNotifies)
        {
            mNumEnemiesAlive--;
             StreamStats stats = mStreamStatsList.elementAt(enemy.mStreamIndex);
            stats.mNumEnemiesAlive--;
        }

        if (!Can.ENABLE_INFINITE_LIVES)
            mPlayer.mHealth -= penalty;
        // The flash starts even when infinite lives keep health unchanged.
        mTimeToShowFlash = kEscapeFlashLength;

        if (mPlayer.mHealth <= 0)
        {
            addScore(kRemainingResourceScoreBonus*mPlayer.mResources);

            mPlayer.mHealth = Math.max(mPlayer.mHealth, 0);
            mGameState = tGameState.kGameState_Paused;   
            mGameHudForm.showEndGameText(false);
        }
	}
	
	public void pauseGame() {
		mGameState = tGameState.kGameState_Paused;
	}
	
	/**
	 * Fills the tile's rectangle in red, then restores the previous colour so later drawing is
	 * unaffected.
	 */
	public void renderInvalidTileWithElapsedTime(MapGraphics pGraphics, float elapsedTime, int tileIndex) {
		int prevColor = pGraphics.getColor();
		pGraphics.setColor(255,0,0);
		CGPoint wPoint = getWorldPosFromTileGridIndex(tileIndex);
		pGraphics.fillRect((int)wPoint.x, (int)wPoint.y, mTileWidth, mTileHeight);
		pGraphics.setColor(prevColor);
	}
	
	/**
	 * Paints every blocked tile red, then paints every tile under a tower. The tower test uses a
	 * Class object for "Tower", looked up once and cached in the static field.
	 */
	public void renderBlockedTilesWithElapsedTime(MapGraphics pGraphics, float elapsedTime) {
        for (int i=0; i<mBlockedTiles.size(); i++)
        {
            int tileIndex = mBlockedTiles.elementAt(i).intValue();
			renderInvalidTileWithElapsedTime(pGraphics, elapsedTime, tileIndex); 
        }

        for (int i=0; i<mRenderList.size(); i++)
		{
			Entity e = mRenderList.elementAt(i);
            
			if (towerClass == null){
				towerClass = classForName("Tower");
			}
			
            if (towerClass.isInstance(e))
			{
				Tower tower = (Tower) e;
				renderInvalidTileWithElapsedTime(pGraphics, elapsedTime, tower.mTileGridIndex); 
			}
		}
	}
    
    /**
     * Each overlay is drawn mRenderCount times at the same spot, so a count of 0 hides it.
     */
    public void renderOverlaysInList(MapGraphics graphics, Vector<MapOverlay> overlays) {
    	for (int i=0; i<overlays.size(); i++){
        	MapOverlay mapOverlay = overlays.elementAt(i); 
        	for (int j=0;j<mapOverlay.mRenderCount; j++) {
        		graphics.drawImage(mapOverlay.mTexture, mapOverlay.mX, mapOverlay.mY, 0);
        	}
        	
        }
	} 
    
    /**
     * Walks the tiles in the same checkerboard order as initPlacementGrid, so index matches the
     * vertex block written for each tile. The box runs from corner 0,1 to corner 8,9. For example,
     * a tile 20 wide gives a box 20 wide. initPlacementGrid must have run with the same bounds.
     */
    public void renderPlacementGridWithElapsedTime(MapGraphics pGraphics, float elapsedTime) {        
        int index = 0;
        for (int y=mMinBuildTileY; y<mMaxBuildTileY + 1; y++)
        {
        	for (int x=mMinBuildTileX; x<mMaxBuildTileX + 1; x++)
            {
                if ( ((x%2) == 0) && ((y%2) == 0)  )
                    continue;
                else if (((x%2) == 1) && ((y%2) == 1))
                    continue;
        		
                int pos = index*12;
                int minX = (int) mPlacementGridVertexPositions[pos];
                int minY = (int) mPlacementGridVertexPositions[pos + 1];
                int boxWidth = (int) (mPlacementGridVertexPositions[pos + 8] - minX);
                int boxHeight = (int) (mPlacementGridVertexPositions[pos + 9] - minY);
                pGraphics.drawRect(minX, minY, boxWidth, boxHeight);
                index++;
            }
        }
    }
    	
    public void cleanupWave()
    {
        // Clear all bad guys/bullets
        if (mProjectileList != null)
        {
        	mProjectileList.removeAllElements();
            System.gc();
        }

        if (mEnemyList != null)
		{
			mEnemyList.removeAllElements();
			System.gc();
		}        

		System.gc();
    }
    
    /**
     * Creates a new player from the starting health and resources, sets wave -1 with a 10-second
     * countdown, pauses the game, and recreates every entity list. It then rebuilds the tile grid
     * and path finder and fetches the HUD form. Notices are ignored while the old lists are
     * cleaned up, so kill and escape counts stay untouched.
     */
    public void reset() {

        mIgnoreGameNotifies = true;

        if (mPlayer != null)
        {
            mPlayer = null;
            System.gc();
        }
        
        mPlayer = new Player() ;
        mPlayer.mHealth = mStartingHealth;
        mPlayer.mResources = mStartingResources;
        
        mRenderPlacementGrid = false;
        mGameCountdownTimer = kTimeBeforeFirstWave;
        mWaveIndex = -1;
        mUnboundedWaveIndex = -1;
        mNumSpawnsRemaining = 0;
        mNumEnemiesAlive = 0;
        mCurrentPlayTimeTick = 0;
        mCurrentReplayEventIndex = 0;
        
        mGameState = tGameState.kGameState_Paused;
        mSavedGameState = tGameState.kGameState_Paused;
        
        mHighScoreAchieved = false;
        mFirstWave = false;
        mIsCompleted = false;
        
        mRecordReplay = true;

        if (mProjectileList != null) 
        {
            Fieldrunners.CleanUp(mProjectileList);
            mProjectileList = null;
            System.gc();
        }
        if (mEnemyList != null) 
        {
            Fieldrunners.CleanUp(mEnemyList);
            mEnemyList = null;
            System.gc();
        }
        if (mTowerList != null) 
        {
            Fieldrunners.CleanUp(mTowerList);
            mTowerList = null;
            System.gc();
        }
        if (mRenderList != null) 
        {
            Fieldrunners.CleanUp(mRenderList);
            mRenderList = null;
            System.gc();
        }
        if (mRenderFirstListUnsorted != null) 
        {
            Fieldrunners.CleanUp(mRenderFirstListUnsorted);
            mRenderFirstListUnsorted = null;
            System.gc();
        }
        if (mRenderLastList != null) 
        {
            Fieldrunners.CleanUp(mRenderLastList);
            mRenderLastList = null;
            System.gc();
        }
        if (mStreamStatsList != null) 
        {
            Fieldrunners.CleanUp(mStreamStatsList);
            mStreamStatsList = null;
            System.gc();
        }

        if (mGameHudForm != null)
        {
            mGameHudForm = null;
            System.gc();
        }

        mProjectileList = new Vector<Projectile>();
        mEnemyList = new Vector<Enemy>();
        mTowerList = new Vector<Tower>();
        mRenderList = new Vector<Entity>();
        mRenderFirstListUnsorted = new Vector<Entity>();
        mRenderLastList = new Vector<Entity>();
        mStreamStatsList = new Vector<StreamStats>();
        
        mIgnoreGameNotifies = false;


        initTileGrid();
        if (mRenderPlacementGrid) 
        {
            initPlacementGrid();
        }
        
        // The HUD is looked up by name in the view's user interface, so that interface must
        // already hold the form.
        mGameHudForm = (GameHudForm) mView.mUserInterface.getFormWithName( UserInterface.kGameHudFormName );
    	
        if (mGameHudForm == null) {
        }
    }
    
    /**
     * Returns true whether or not a save exists. Loading needs a loaded map (for beginWave) and a
     * completed reset (for the lists and HUD) beforehand.
     */
    public boolean restoreGameState() {
        if ( GameState.doesFileExist(kSaveGameFilename))
        {
            GameState file = new GameState(kSaveGameFilename, true) ;

            // Restore map state from the save file
            serializeWithBinaryFile( file ) ;
            file.close() ;
            file = null;

            if (mHighScoreAchieved)
            {
                ;
            }
        }

        return true;
    }
    
    public void resumeGameState() {
    	mGameState = mSavedGameState;        
    }
    
    /**
     * Writes only when the game is not stopped and a player exists, and only while health is above
     * zero or a high score was reached. The old record is deleted first, so each save starts from
     * an empty file.
     */
    public boolean saveGameState() {
        if ((mGameState != tGameState.kGameState_Stopped) && (mPlayer != null))
        {
            if ((mPlayer.mHealth > 0) || mHighScoreAchieved)
            {
                GameState.deleteFile(kSaveGameFilename) ;
                
                GameState file = new GameState(kSaveGameFilename, false) ;
                serializeWithBinaryFile( file ) ;
                file.close() ;                
                file = null;

                return true;
            }
        }

        return false;
    }
    
    /**
     * The refund is computed while the tower is still on the grid. Flagging the tower and running
     * a zero-time update removes it at once: its tile is cleared, enemies re-path, and it leaves
     * the tower list. A zero time passes the update check even while paused.
     */
    public void sellTowerAtTileGridIndex(int tileGridIndex) {
        if (mTileGrid[tileGridIndex] != null)
        {
            if (mTileGrid[tileGridIndex].mType == Entity.kTowerType)
            {
                int totalCost = getTowerSellCostAtTileGridIndex(tileGridIndex);                                

                Tower tower = (Tower)mTileGrid[tileGridIndex];

                mPlayer.mResources += totalCost;
                
                if (tower.mHasBeenSimulated)
                {
                    addScore(kSellTowerScorePenalty);
                }
                
                tower.mRemoveFromList = true;
                updateWithElapsedTime( 0.f);
            }
        }
    }

    /**
     * For example, 1, 2, 2 gives 10000 + 200 + 2 = 10202.
     */
    private int PACK_VERSION_NUMBER( int releaseVersion, int majorVersion, int minorVersion)
    {
        return (releaseVersion * 10000) + (majorVersion * 100) + minorVersion;
    }

    /**
     * Each SERIALIZE call writes the given value when saving, or returns the stored value when
     * loading, so one sequence serves both directions. The order is: magic number, version, name,
     * filename, difficulty, mode, player, timers and indices, spawn counts, last entity ID, HUD,
     * stream stats, enemies, towers, projectiles. Changing the order in one direction breaks the
     * other.
     */
    public void serializeWithBinaryFile(GameState file ) {
    	 if (!file.beginSerializing())
         {
             return;
         }

         // Handle file versioning and the magic number
         if (file.SERIALIZE(kSaveGameMagicNumber) != kSaveGameMagicNumber)
         {
             return;
         }

         // On load, this holds the version number read from the file.
         file.mVersion = file.SERIALIZE(PACK_VERSION_NUMBER(kGameReleaseVersion, kGameMajorVersion, kGameMinorVersion));

         if (file.isLoading())
         {
        	 	mName = file.SERIALIZE_STRING(mName);
        	 	mFilename = file.SERIALIZE_STRING(mFilename);
         }
         else
         {
             file.SERIALIZE_STRING(mName);
             file.SERIALIZE_STRING(mFilename);
          }

         mDifficultyLevel = file.SERIALIZE(mDifficultyLevel);
   	     mGameplayMode = file.SERIALIZE(mGameplayMode);

   	     // The tutorial is hidden whenever the map is saved or loaded.
   	     if ( mGameHudForm.mTutorialParent != null ) 
   	     {
   	         mGameHudForm.mTutorialParent.mTrackParentPos = true;
   	         mGameHudForm.mTutorialParent.mIsHidden = true;
   	     }
         
         // Player score, health, and resources
         mPlayer.serializeWithBinaryFile( file );

         // Game state
         mGameCountdownTimer = file.SERIALIZE(mGameCountdownTimer);
         mWaveIndex = file.SERIALIZE(mWaveIndex);
         mUnboundedWaveIndex = file.SERIALIZE(mUnboundedWaveIndex);
         mIsCompleted = file.SERIALIZE(mIsCompleted);
         mHighScoreAchieved = file.SERIALIZE(mHighScoreAchieved);
         mCurrentPlayTimeTick = file.SERIALIZE(mCurrentPlayTimeTick);
         if  (file.isLoading())
     	 {
        	 	// When the countdown has ended, the current wave is rebuilt with a forced reset.
        	 	// This recreates the stream stats and enemy classes before their saved data and
        	 	// the enemies that use them are read. While the countdown is running, no wave
        	 	// exists and the stats list stays empty.
        	 	if (mGameCountdownTimer <= 0)
        	 	{
        	 		beginWave(mUnboundedWaveIndex, true);
        	 	}
     	 }
        	 
         mNumSpawnsRemaining = file.SERIALIZE(mNumSpawnsRemaining);
         mNumEnemiesAlive = file.SERIALIZE(mNumEnemiesAlive);

         // Last unique entity ID
         int localLastUniqueID = file.SERIALIZE(Entity.getLastUniqueID());
         if  (file.isLoading())
        	 Entity.setLastUniqueID(localLastUniqueID);

         // GameHudForm data
         mGameHudForm.serializeWithBinaryFile(file);

         // StreamStats 
         if  (file.isLoading())
         {
        	 	// Saving and loading loop the same way, so the number of stats entries on load
        	 	// (set by beginWave) must equal the number saved.
        	 	for (int i=0; i< mStreamStatsList.size(); i++) 
        	 	{
        	 		StreamStats stats = mStreamStatsList.elementAt(i);
        	 		stats.serializeWithBinaryFile(file);
        	 	}
         }
         else
         {
        	 	for (int i=0; i< mStreamStatsList.size(); i++)
        	 	{
        	 		StreamStats stats = mStreamStatsList.elementAt(i);
        	 		stats.serializeWithBinaryFile(file);
                }
            }

         // Enemies
         int numEnemies = file.SERIALIZE( mEnemyList.size());

         if  (file.isLoading())
         {
             for (int i=0; i<numEnemies; i++)
             {
                 // Each enemy is preceded by its stream index. The enemy is built with that
                 // stream's class, and addEnemy re-paths it and files it in the right lists.
                 int streamIndex = file.SERIALIZE( 0);

                 StreamStats stats = mStreamStatsList.elementAt(streamIndex);
                 Enemy enemy = new Enemy(stats.mEnemyClass, this);
                 enemy.serializeWithBinaryFile( file);
                 
                 addEnemy( enemy );
                 enemy = null;
             }
         }
         else
         {
             for (int i=0; i<mEnemyList.size(); i++)
             {
            	 Enemy enemy = mEnemyList.elementAt(i);
            	 file.SERIALIZE( enemy.mStreamIndex);
            	 enemy.serializeWithBinaryFile( file);
                }
            }
       
         // Towers
         int numTowers = file.SERIALIZE(  mTowerList.size());
         if   (file.isLoading())
         {
        	 TowerClass towerClass;
	         for (int towerIndex = 0; towerIndex < numTowers; towerIndex++)
	         {
	                // Each tower is preceded by its index in the tower class list. Its target is
	                // matched against enemies that were restored earlier, so enemies must come
	                // before towers.
	                int type = file.SERIALIZE( 0);
	                towerClass = getTowerClassList().elementAt(type);
	                Tower tower = new Tower(towerClass, this);
	                tower.serializeWithBinaryFile( file);
	                tower.restoreTargetFromEnemyList(mEnemyList);
	                addTower( tower);
	                tower.cacheAliveEnemiesWithinAttackRange();
	                tower = null;
	         }
	         // A zero-time update runs for every tower once all towers are in place.
	         for (int towerIndex = 0; towerIndex < mTowerList.size(); towerIndex++)
	         {
	        	 Tower tower = mTowerList.elementAt(towerIndex);
	        	 tower.updateWithElapsedTime(0);
	         }
         }
         else
         {
             for (int t=0; t<mTowerList.size(); t++)
             {
            	 final	Tower tower = mTowerList.elementAt(t);
            	 int towerType = getTowerClassList().indexOf (tower.mTowerClass);
                 file.SERIALIZE( towerType);
                 tower.serializeWithBinaryFile( file);
             }
          }

         // Projectiles
         int numProjectiles =  file.SERIALIZE(  mProjectileList.size());
         Vector<ProjectileClass> projectileClassList = getProjectileClassList();
         if (file.isLoading())
         {
        	 ProjectileClass projectileClass;
        	 
	         for (int projectileIndex = 0; projectileIndex < numProjectiles; projectileIndex++)
	         {
	        	 	int type = file.SERIALIZE( 0);
	        	 	// Reads the same static list the getter returned above, by the saved index.
	        	 	projectileClass = gProjectileClassList.elementAt(type);
	        	 	Projectile projectile = new Projectile( projectileClass, this, (Tower) null, (Enemy) null) ;
	        	 	projectile.serializeWithBinaryFile( file);
	        	 	// Projectiles link back to enemies and towers, so both must already be
	        	 	// restored.
	        	 	projectile.restoreTargetFromEnemyList(mEnemyList);
	        	 	projectile.restoreTowerFromTowerList(mTowerList);
	        	 	addProjectile(projectile);
	        	 	projectile = null;
	          }
	          // Do a single update to cache the quad array values
	         for (int projectileIndex = 0; projectileIndex < mProjectileList.size(); projectileIndex++)
	         {
	        	 final Projectile projectile = mProjectileList.elementAt(projectileIndex);
	        	 projectile.updateWithElapsedTime(0.f);
	         }
         }
         else
         {
        	
             for (int i=0; i<mProjectileList.size(); i++)
             {
            	 final Projectile projectile = mProjectileList.elementAt(i);
            	 int projectileType = projectileClassList.indexOf(projectile.mProjectileClass);
            	 file.SERIALIZE( projectileType);
            	 projectile.serializeWithBinaryFile( file);
             }
         }
         
         if (!file.endSerializing())
         {
             return;
         }
         
         if (file.isLoading())
         {
             // After all data is read, ground enemies re-path around the restored towers, and a
             // zero-time update refreshes each enemy's state.
             updatePathingForAllEnemies(); 

             for (int i=0; i<mEnemyList.size(); i++)
             {
            	 final Enemy enemy2 = mEnemyList.elementAt(i);
                 enemy2.updateWithElapsedTime(0.f);
             }
         }
         
         // A restored game starts out paused
         if (file.isLoading())
         {
             pauseGame();
         }
    }
	
    /**
     * Reads only the header, to learn the saved map's name and filename without loading the rest.
     * The first value is read and discarded, not compared with the magic number.
     */
    public void setMapNameFromSaveFile()
	{
		if (GameState.doesFileExist(kSaveGameFilename))
		{
			GameState file = new GameState(kSaveGameFilename, true) ;
			int endianTestValue = 0;
			if (file.beginSerializing())
			{
				file.SERIALIZE( endianTestValue);
				file.SERIALIZE(PACK_VERSION_NUMBER( kGameReleaseVersion, kGameMajorVersion, kGameMinorVersion) );
				mFilename = null;
				mName = null;
				mName = file.SERIALIZE_STRING(mName);
				mFilename = file.SERIALIZE_STRING(mFilename);
			}
			file.close() ;
			file = null;
		}
	}
	
	public void startNewGame() {
        mGameHudForm.setStatusString("Press any key to begin play", 0, true);
        if (mGameHudForm != null) {
            mGameHudForm.mFirstTouch = true;
        }
	}

    /**
     * A second suspend before a resume stores Paused, so the resume then leaves the game paused.
     */
    public void suspendGameState()
    {
        mSavedGameState = mGameState;
        mGameState = tGameState.kGameState_Paused;
    }

    public void unpauseGame()
	{
		mGameState = tGameState.kGameState_Running;
	}
    
	public void updateStatusTextWithCurrentRound() {
        String str = "Round ";

        // Round numbers are the unbounded index plus one, and -1 before the first wave still shows
        // as round 1. The 9999-second duration keeps the text up until it is replaced.
        str += (Math.max(mUnboundedWaveIndex, 0) + 1);

        mGameHudForm.setStatusString(str, 9999.f, true); // Long duration sec
	}
	
	/**
	 * Re-routes every living ground enemy from its current tile toward its stream's goal tiles,
	 * and marks its nodes as changed. Air enemies keep their routes. mWaveIndex must be a valid
	 * wave whenever enemies exist.
	 */
	public void updatePathingForAllEnemies() {
        for (int enemyIndex=0; enemyIndex < mEnemyList.size(); enemyIndex++)
        {
            Enemy enemy = mEnemyList.elementAt(enemyIndex);

            if (enemy.mHealth > 0 && enemy.mEnemyClass.mType != tEnemyType.kEnemyType_Air)
            {
				final Point pos = getTilePosFromTileGridIndex(enemy.mTileGridIndex);
				final Stream stream = (Stream) mWaves.elementAt(mWaveIndex).mStreams.elementAt(enemy.mStreamIndex);
				final Vector<Integer> goalTiles = mPathList.elementAt(stream.mPathIndex).mGoalTiles;
				enemy.mPathNodes.removeAllElements();

                mPathFinder.findPathFromTilePos(pos.x, pos.y, mTileGrid, enemy.mPathNodes, this, false, goalTiles);
                
                enemy.mPathNodesDirty = true;
                enemy.mCurrentPathNode = enemy.mPathNodes.size()-1;
                if (enemy.mCurrentPathNode < 0)
                    enemy.mCurrentPathNode = 0;                    
            }
        }
	}
	
	/**
	 * Draws nothing once the game is stopped. While paused, it passes an elapsed time of zero so
	 * animations and the flash hold still. Drawing goes background first, then the unsorted bottom
	 * list, the sorted middle and top lists, projectiles, "last" overlays and the escape flash.
	 */
	public void renderWithElapsedTime(MapGraphics pGraphics, float elapsedTime) {
	    if (mGameState == tGameState.kGameState_Stopped) {
	        return;
	    }

	    if (mGameState == tGameState.kGameState_Paused) {
	        // If the game is paused, send a delta of zero 
	        elapsedTime = 0.f;
	    } 
	    
	    pGraphics.setClip(0, 0, pGraphics.screenWidth, pGraphics.screenHeight);
	    pGraphics.drawImage(mMapTextureID, 0,0, Graphics.TOP|Graphics.LEFT);
	    
	    // Between waves (nothing left to spawn and nothing alive), the indicators belong to the
	    // next wave.
	    mStreamIndicatorWaveIndex = ((mNumSpawnsRemaining == 0) && (mNumEnemiesAlive == 0)) ? mWaveIndex+1 : mWaveIndex;

        // Folded in the same way as in beginWave, so endless mode shows the indicators of the wave
        // that will actually come next.
        if ((mGameplayMode == tGameplayMode.kGameplayMode_Endless) && (mStreamIndicatorWaveIndex >= mWaves.size()))
        {
            while (mStreamIndicatorWaveIndex > mEndlessModeWaveEnd)
            {
                mStreamIndicatorWaveIndex -= (mEndlessModeWaveEnd - mEndlessModeWaveStart + 1);
            }
        }

        if (mStreamIndicatorWaveIndex >= 0 && mStreamIndicatorWaveIndex < mWaves.size())
        {
            int i, j;
            final Wave wave = mWaves.elementAt(mStreamIndicatorWaveIndex);
            

           // For each stream, the first later stream on the same path takes the larger of the two
           // opacities. This passes the highest value forward to the last stream sharing that
           // path.
           for (i = 0; i < wave.mStreams.size(); i++) {

                    final Stream streamA = (Stream) wave.mStreams.elementAt(i);

					for (j = i + 1; j < wave.mStreams.size(); j++) 
					{

                        final Stream streamB = (Stream) wave.mStreams.elementAt(j);

                        if (streamA.mPathIndex == streamB.mPathIndex)
                        {
                            streamB.mIndicatorOpacity = Math.max(streamA.mIndicatorOpacity, streamB.mIndicatorOpacity);                            
                            break;
                        }
                    }
                }
                }
	    
	    // Sorted every frame, because entities move between draws.
	    QuickSorter.sort(mRenderList);
	    QuickSorter.sort(mRenderLastList);

	    for (int i = 0; i < mRenderFirstListUnsorted.size(); i++) {
	        Entity entity = this.mRenderFirstListUnsorted.elementAt(i);
	        entity.renderWithElapsedTime(pGraphics, elapsedTime);
	    }
	    for (int i = 0; i < mRenderList.size(); i++) {
	        Entity entity2 = this.mRenderList.elementAt(i);
	        entity2.renderWithElapsedTime(pGraphics, elapsedTime);
	    }
	    for (int i = 0; i < mRenderLastList.size(); i++) {
	        Entity entity3 = this.mRenderLastList.elementAt(i);
	        entity3.renderWithElapsedTime(pGraphics, elapsedTime);
	    }
	    for (int i = 0; i < mProjectileList.size(); i++) {
	        Projectile projectile = this.mProjectileList.elementAt(i);
	        projectile.renderWithElapsedTime(pGraphics, elapsedTime);
	    }
	    renderOverlaysInList(pGraphics, mRenderLastOverlayList);
	    renderEscapeFlash(pGraphics, elapsedTime);
	}
	
    /**
     * Covers the whole screen in red until the timer runs out. Paused frames subtract zero, so the
     * flash stays on while the game is paused.
     */
    void renderEscapeFlash(MapGraphics pGraphics, float elapsedTime) {
		if (mTimeToShowFlash > 0.f)
		{			
			mTimeToShowFlash -= elapsedTime;
			pGraphics.setColor(0xFF, 0x00, 0x00);
			pGraphics.fillRectAbsolute(0, 0, pGraphics.screenWidth, pGraphics.screenHeight);
        }
	}
	  /**
	   * Picks a random world point with each axis between 50 and 249 and snaps the enemy to that
	   * tile's centre, with stream 0 and 100 health. If the point maps to tile 0 or falls outside
	   * the grid, the enemy is left unchanged.
	   */
	  protected void UpdateEnemyPos(Enemy enemy) {
	        int x, y, tileGridIndex = -1;

	        x = sRan.nextInt(200);
	        y = sRan.nextInt(200);
	        	   
	        CGPoint randomPos  = new CGPoint (x+50, y+50);

	        // Lock enemy to position on map
	        tileGridIndex = getTileGridIndexForWorldPos( (int)randomPos.x, (int)randomPos.y);

	        if (tileGridIndex > 0)
	        {
	            CGPoint worldPos = getWorldPosFromTileGridIndex( tileGridIndex) ;

	            enemy.mStreamIndex = 0;
	            enemy.mHealth = 100;
	            enemy.mX = worldPos.x + mTileWidth*0.5f;
	            enemy.mY = worldPos.y + mTileHeight*0.5f;
	            enemy.mTileGridIndex = tileGridIndex;
	        }	        
	  }
	
    /**
     * Runs when the game is running, or in any state when the elapsed time is below 0.001. The
     * second case lets selling and restoring do instant updates while paused.
     */
    public void updateWithElapsedTime(float elapsedTime)
    {
        if (mGameState == tGameState.kGameState_Running || elapsedTime < 0.001f)
        {

            // *** If the game hasn't started yet, do a countdown until the first round begins ***
            if (mWaveIndex == -1)
            {
                mGameCountdownTimer -= elapsedTime;

                String str = "Game will begin in ";
                
                // When the countdown ends, beginNextWave raises both wave indices from -1 to 0.
                if (mGameCountdownTimer <= 0)
                {
                	str += "0";
                    mGameHudForm.setStatusString(str, 0, false);
                    mFirstWave = true;
                    beginNextWave();
                }
                else
                {                							
                	// The display rounds up, so 9.3 seconds shows 10 and 0.5 shows 1.
                	str += ((int)mGameCountdownTimer) + 1;
                    mGameHudForm.setStatusString(str);
                }
            }

            // *** Determine which streams should have their opacity increased/decreased (used for rendering stream start indicators) ***
            if (mWaveIndex >= 0 && !mIsCompleted && mEnemyList != null)
            {
                mCurrentPlayTimeTick++;

                // *** Check if it is time to start the next wave of enemies ***
                if ((mEnemyList.size() == 0) && (mNumSpawnsRemaining <= 0))
                {
                    beginNextWave();
                }

            	Wave wave = mWaves.elementAt(mWaveIndex);
            	
                for (int i=0; i<wave.mStreams.size(); i++)
                {
                	Stream stream = (Stream)wave.mStreams.elementAt(i);
                	StreamStats stats = mStreamStatsList.elementAt(i);
                	
                    stats.mTimeSinceStreamStart += elapsedTime;
                    stats.mTimeBeforeNextSpawn += elapsedTime;

                    // *** Spawn the next enemy ***
                    if (stats.mNumSpawnsRemaining > 0)
                    {
                        stream.mIndicatorOpacity += elapsedTime*kStreamIndicatorFadeSpeed;
                        stream.mIndicatorOpacity = Math.min(stream.mIndicatorOpacity, 1.f);

                        // After each spawn the timer drops by the spawn rate. For example, a rate
                        // of 0.5 spawns an enemy every half second. Only one enemy spawns per
                        // stream per frame, and a timer still at zero or above catches up on later
                        // frames.
                        if (stats.mTimeBeforeNextSpawn >= 0)
                        {
                            mNumSpawnsRemaining--;
                            mNumEnemiesAlive++;

                            stats.mTimeBeforeNextSpawn -= stream.mSpawnRate;
                            stats.mNumEnemiesAlive++;
                            stats.mNumSpawnsRemaining--;
                            
                            Enemy enemy = new Enemy(stats.mEnemyClass, this);
                            enemy.mStreamIndex = i;

                            float difficultyScale = 1.f;

                            if (mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Easy)
                                difficultyScale = 0.7f;
                            else if (mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Easy)
                                difficultyScale = 1.f;
                            else if (mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Hard)
                            {
                                difficultyScale = 1.2f;
                            }

                            // Health multiplier = stream modifier × difficulty scale × the wave's
                            // modifier for the current difficulty. For example, 1.5 × 1.2 × 1
                            // gives 1.8 on hard.
                            enemy.applyHealthModifier(stats.mHealthModifier*difficultyScale*wave.mHealthModifiers[mDifficultyLevel]);
                            
                            // Set the enemy to start at the spawning tile for the assigned path
                            if (stream.mPathIndex < 0 || stream.mPathIndex >= mPathList.size())
                            {
                            		UpdateEnemyPos(enemy);
                            	}
                            else
                            {
                            	Path path = mPathList.elementAt(stream.mPathIndex);
                            	// Enemies always start on the first spawn tile of the path, even
                            	// when the path lists several.
                            	enemy.mTileGridIndex = ((Integer) path.mSpawnTiles.elementAt(0)).intValue();
                            }

                            addEnemy(enemy);
                        }
                    }
                    // Stream not producing more enemies, stop displaying the indicator with this stream's path
                    else
                    {
                        // After a stream has spawned all its enemies, its indicator keeps fading
                        // in until 1.5 seconds after the stream started, and then fades out.
                        if (stats.mTimeSinceStreamStart >= 1.5f)    
                        {
                        	stream.mIndicatorOpacity -= elapsedTime * kStreamIndicatorFadeSpeed;
                            stream.mIndicatorOpacity = Math.max(stream.mIndicatorOpacity, 0.f);
                        }
                        // Fade in indicator arrow                           
                        else
                        {
                            stream.mIndicatorOpacity += elapsedTime * kStreamIndicatorFadeSpeed;
                            stream.mIndicatorOpacity = Math.min(stream.mIndicatorOpacity, 1.f);                            
                        }                            
                    }
                }                
            }

            

            // Fade in the stream start indicators of the upcoming wave between waves
            if (((mNumSpawnsRemaining == 0) && (mNumEnemiesAlive == 0)) && (mStreamIndicatorWaveIndex >= 0) && (mStreamIndicatorWaveIndex < mWaves.size()) && (mWaves.size() > 0))
            {
                Wave wave = mWaves.elementAt(mStreamIndicatorWaveIndex);
                
                for (int i=0; i<wave.mStreams.size(); i++)
                {
                	Stream stream = (Stream)wave.mStreams.elementAt(i);
                    stream.mIndicatorOpacity += elapsedTime * kStreamIndicatorFadeSpeed;
                    stream.mIndicatorOpacity = Math.min(stream.mIndicatorOpacity, 1.f);
                }
            }

            // *** Remove any dead elements from the render lists ***
            if (mRenderFirstListUnsorted != null) {
            	
            	// Each entity updates itself, and a true result means it should be removed.
            	// Walking backwards keeps the remaining indices valid after removeElementAt. A
            	// removed tower frees its tile and makes enemies re-path before it leaves the
            	// tower list.
            	for (int i = mRenderFirstListUnsorted.size()-1; i>=0; i--){
            		Entity entity = mRenderFirstListUnsorted.elementAt(i);
            		if (entity.updateWithElapsedTime(elapsedTime)){
                		if(entity.mType == Entity.kEnemyType) {
                			mEnemyList.removeElement(entity);
                		}
                		if(entity.mType == Entity.kTowerType) {
                			mTileGrid[entity.mTileGridIndex] = null;
                			updatePathingForAllEnemies();
                			mTowerList.removeElement(entity);
                		}
                		mRenderFirstListUnsorted.removeElementAt(i);
                	}
            	}
            	
            }
            
            if (mRenderList != null) {
            	
            	for (int i = mRenderList.size()-1; i>=0; i--){
            		Entity entity = mRenderList.elementAt(i);
            		if (entity.updateWithElapsedTime(elapsedTime)){
                		// Only one type branch can match an entity. An enemy is removed from
                		// mEnemyList here and from this render list below.
                		if(entity.mType == Entity.kEnemyType) {
                			mEnemyList.removeElement(entity);
                		}
                		else if(entity.mType == Entity.kTowerType) {
                			mTileGrid[entity.mTileGridIndex] = null;
                			updatePathingForAllEnemies();
                			mTowerList.removeElement(entity);
                		}
                		mRenderList.removeElementAt(i);
                	}
            	}
            	
            }
            
            if (mRenderLastList != null) {
            	
            	for (int i = mRenderLastList.size()-1; i>=0; i--){
            		Entity entity = mRenderLastList.elementAt(i);
            		if (entity.updateWithElapsedTime(elapsedTime)){
                		if(entity.mType == Entity.kEnemyType) {
                			mEnemyList.removeElement(entity);
                		}
                		else if(entity.mType == Entity.kTowerType) {
                			mTileGrid[entity.mTileGridIndex] = null;
                			updatePathingForAllEnemies();
                			mTowerList.removeElement(entity);
                		}
                		mRenderLastList.removeElementAt(i);
                	}
            	}
            	
            }
            
            if (mProjectileList != null) {
            	
            	for (int i = mProjectileList.size()-1; i>=0; i--){
            		if (mProjectileList.elementAt(i).updateWithElapsedTime(elapsedTime)) {
            			mProjectileList.removeElementAt(i);
            		}
            	}
            	
            }

            // *** Spawned all enemies of current wave and all player aggitators are dead. Round over. ***
            if ((mWaveIndex >= 0 && !mIsCompleted) && (mEnemyList != null) && (mEnemyList.size() == 0) && (mNumSpawnsRemaining <= 0))
            {
                endWave();
            }
        }
    }

    int getTileGridIndexForTilePos(int x, int y) {
		return mTilesAcross*y + x;
	}
	
	/**
	 * For example, with offset 10 and tile width 20, x = 55 gives (55 - 10) / 20 = 2. Points whose
	 * tile falls outside the grid return -1.
	 */
	int getTileGridIndexForWorldPos(int x, int y) {
		int tilePosX = (x - mOffsetX)/mTileWidth;
		int tilePosY = (y - mOffsetY)/mTileHeight;
		
		if (tilePosX >= 0 && tilePosX < mTilesAcross && tilePosY >= 0 && tilePosY < mTilesDown){
			return getTileGridIndexForTilePos(tilePosX, tilePosY);
		}
		return -1;
	}
    
    /**
     * The tile must hold an entity, since it is read without a null check. Only entries tagged as
     * towers start an upgrade.
     */
    public void upgradeTowerAtTileGridIndex(int tileGridIndex)
    {	
        Entity entity = mTileGrid[tileGridIndex];

        if (entity.mType == Entity.kTowerType)
        {
            Tower tower = (Tower)entity;
            tower.initiateUpgrade();
        }
    }

    
	/**
	 * Cached by renderBlockedTilesWithElapsedTime on first use and reused afterwards.
	 */
	static Class towerClass;
        
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
     * block.
     */
    static Class classForName(String name) {
    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError (e.getMessage());
    	}
    }
}
