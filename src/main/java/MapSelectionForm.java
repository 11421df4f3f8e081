/*
 * Runs the pre-game menu where the player picks a map, then a difficulty, then a gameplay mode,
 * and then starts a new Map. initFromFile sets the colors and title. onFormOpen then finds buttons
 * and overlays by name and resets the selection to map 0 in classic mode. After that, touchStart
 * and touchEnd react to the soft keys, the select key and the arrow keys: they move mSelectPhase
 * through the three phases and cycle a slot within each phase. The selection lives in
 * mSelectedMapIndex, mDifficultyLevel and mGameplayMode, which the press handlers update and write
 * through to Settings, while isCombinationPlayableWithMapIndex decides whether Start and the right
 * soft key are offered. Per-frame updates and button rendering touch only the buttons of the
 * current phase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Form and uses its mButtonList, mOverlayList, mView, mUserInterface, mPressedButton,
 * mActiveButton and mTextureImage, which onFormOpen expects to be filled by the time it runs.
 */
public class MapSelectionForm extends Form {
    /**
     * Holds a tDifficultyLevel value. It is read from Settings on open and written back through
     * updateDifficultyModeSelection on each change.
     */
    int mDifficultyLevel;
    /**
     * Holds a tGameplayMode value. It is reset to classic on open and copied into the new Map at
     * start, where any non-classic value also changes the map filename.
     */
    int mGameplayMode;

    /**
     * Given their values in initFromFile: opaque grey, white and yellow. The grey and white
     * objects are assigned by reference to thumbnail overlays, so changing them recolors every
     * thumbnail that holds them.
     */
    Color mDisabledColor;
    Color mWhiteColor;
    Color mActiveColor;
    String mMapName;

    /**
     * Cached in onFormOpen by matching button names. Each stays null if the form file has no
     * button of that name, yet the arrow-key handling and the difficulty update use several of
     * them without a null check.
     */
    Button mEasyButton;
    Button mMediumButton;
    Button mHardButton;
    Button mStartButton;

    Button mClassicMode;
    Button mEndlessMode;
    Button mExtendedMode;

    Button mMap01;
    Button mMap02;
    Button mMap03;

    /**
     * Indexed by map index and filled by overlay name in onFormOpen. initFromFile clears it first,
     * so a reload starts with no overlays from an earlier file.
     */
    Overlay[] mMapThumbnails = null;
    /**
     * A single padlock overlay serves all maps. refreshDisplayForMapWithIndex shows or hides it
     * for whichever index it was last called with.
     */
    Overlay mPadlockIcon;

    /**
     * Index 0..2 of the chosen official map, set by the Map buttons and the arrow keys. It also
     * picks which mOverlayList entry renderWithElapsedTime draws.
     */
    int mSelectedMapIndex = 0;
    /**
     * Holds kSelectMapId, kSelectDifficultyId or kSelectGameModeId and decides which buttons are
     * updated, drawn and reached by keys. onFormOpen does not reset it, so reopening the form
     * keeps the last phase.
     */
    int mSelectPhase = 0;
    /**
     * Slot 0..2 moved by KEY_DOWN and KEY_UP. All three phases share it, and it is not reset when
     * the phase changes.
     */
    int mSelectButtonPos = 0;
    String mSelectButtonName = "";
    
    boolean mFirstTimeInMapSelection = true;
    boolean mFirstTimeInDifficulty = true;
    boolean mDoneRender = true;
    /**
     * Refreshed as a side effect of isCombinationPlayableWithMapIndex. touchStart also sets
     * mIsMapPlayable directly in the map phase.
     */
    boolean mIsMapPlayable = false;
    boolean mIsEndlessModeUnlocked = false;
    boolean mIsExtendedModeUnlocked = false;
    
    /**
     * Title text and position passed to Map.mArtFont on every frame. touchStart swaps the text as
     * the phase changes.
     */
    String mSelectTitle; 
    int mTitlex = 45; 
    int mTitley = 20;
    
    /**
     * Phase ids compared with mSelectPhase, in the order the player moves through them: map, then
     * difficulty, then gameplay mode.
     */
    public int kSelectMapId = 0; 
    public int kSelectDifficultyId = 1; 
    public int kSelectGameModeId = 2;
    
    /**
     * Slot ids for mSelectButtonPos. In each phase, slots 0, 1 and 2 give the first, middle and
     * last choice; gameplay mode is ordered classic, extended, endless.
     */
    public int kSelectPos1 = 0;
    public int kSelectPos2 = 1;
    public int kSelectPos3 = 2;
    
    /**
     * Builds the thumbnail array and empty colors. The colors get their values only in
     * initFromFile, so until that runs they hold whatever a new Color starts with.
     */
    public MapSelectionForm() {
        // The length fixes how many maps this form handles. Map indexes are used directly as
        // array indexes, so they must stay within 0..2.
        mMapThumbnails = new Overlay[Map.kNumOfficialMaps];

        mDisabledColor = new Color();
        mWhiteColor = new Color();
        mActiveColor = new Color();

        mSelectButtonPos = 0;
        mSelectedMapIndex = 0;

        // Starts on map 0 so that mMapName matches mSelectedMapIndex before any selection is made.
        mMapName = Map.getOfficialMapNameForIndex(mSelectedMapIndex);
    }
    
    /**
     * Loads the layout through Form.initFromFile, then drops cached overlays and fills the three
     * colors. Any exception, including one from the base load, is printed and swallowed, and the
     * remaining steps are skipped.
     */
    public void initFromFile(
            String filename,
            MapScreen view,
            UserInterface userInterface,
            String appDir) {
        try {
            super.initFromFile(filename, view, userInterface, appDir);

            // Clears stale overlay references; onFormOpen looks them up again in the freshly
            // loaded overlay list.
            for (int i = 0; i  < Map.kNumOfficialMaps; i++) {
                mMapThumbnails[i] = null;
            }
            mPadlockIcon = null;
            // Grey 128,128,128 tints locked thumbnails and white tints unlocked ones. 255,255,26
            // is the yellow this class also writes into active labels.
            if (mDisabledColor != null) {
                mDisabledColor.setR(128);
                mDisabledColor.setG(128);
                mDisabledColor.setB(128);
                mDisabledColor.setA(255);
            }
            if (mWhiteColor != null) {
                mWhiteColor.setR(255);
                mWhiteColor.setG(255);
                mWhiteColor.setB(255);
                mWhiteColor.setA(255);
            }
            if (mActiveColor != null) {
                mActiveColor.setR(255);
                mActiveColor.setG(255);
                mActiveColor.setB(26);
                mActiveColor.setA(255);
            }
            // The title and x position match the map phase, which a new instance starts in.
            mSelectTitle = "CHOOSE MAP";
        	mTitlex = 45;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Returns whether the mode may be played on the map. As a side effect it refreshes
     * mIsMapPlayable and both mode-unlock flags for mapIndex. Classic needs only the map check.
     * Endless and extended both need the endless unlock of that map.
     */
    public boolean isCombinationPlayableWithMapIndex(int mapIndex, int mode) {
        // Worked cases: with mSelectedMapIndex 1 and that map locked, classic gives false, and the
        // same map unlocked gives true. With mSelectedMapIndex 0 the map test passes whatever map
        // mapIndex names, so only the mode test remains. Endless on a map without the endless
        // unlock fails the mode test and returns false.
        String mapName = Map.getOfficialMapNameForIndex(mapIndex);
        mIsMapPlayable = false;
        mIsMapPlayable = Settings.IsMapUnlocked(mapName);
        mIsEndlessModeUnlocked = false;
        mIsEndlessModeUnlocked = Settings.IsGameplayModeUnlocked(
                tGameplayMode.kGameplayMode_Endless, mapName);
        
        mIsExtendedModeUnlocked = false;
        // Extended mode follows the endless unlock state
        mIsExtendedModeUnlocked = mIsEndlessModeUnlocked;
         
        boolean isPlayable = false;
        if (
                ((mSelectedMapIndex == 0) || mIsMapPlayable) && ( 
                    (mode == tGameplayMode.kGameplayMode_Classic) ||
                    (mode == tGameplayMode.kGameplayMode_Endless && mIsEndlessModeUnlocked) ||
                    (mode == tGameplayMode.kGameplayMode_Extended && mIsExtendedModeUnlocked))) {
		 	isPlayable = true;
        }
        return isPlayable;
    }

    /**
     * Finds buttons and overlays in the loaded lists by name, resets the selection to map 0 in
     * classic mode and recolors the labels. It must run after initFromFile, which clears the
     * overlay cache this method refills. An exception is printed and the later steps are skipped.
     */
    public void onFormOpen() {
        try {
            // Difficulty carries over between visits through Settings, unlike map and mode, which
            // are reset below.
            mDifficultyLevel = Settings.GetDifficultyLevel();

            // Names not listed are ignored. If a name appears twice, the last matching button
            // stays cached.
            for (int i = 0; i < mButtonList.size(); i++) {
                Button button = (Button) mButtonList.elementAt(i);
                // Each difficulty label keeps a fixed color: green for easy, yellow for medium,
                // red for hard. The toggle marks the stored difficulty.
                if (button.mName.compareTo("Easy") == 0) {
                    mEasyButton = button;
                    mEasyButton.mYOffset = -0.01f;
                    mEasyButton.mIsToggled = mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Easy;
                    mEasyButton.mLabelText.mRed = 0;
                    mEasyButton.mLabelText.mGreen = 128; 
                    mEasyButton.mLabelText.mBlue = 0;
                } else if (button.mName.compareTo("Medium") == 0) {
                    mMediumButton = button;
                    mMediumButton.mYOffset = -0.01f;
                    mMediumButton.mIsToggled =
                        mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Medium;
                    mMediumButton.mLabelText.mRed = 255;
                    mMediumButton.mLabelText.mGreen = 255;
                    mMediumButton.mLabelText.mBlue = 26;
                } else if (button.mName.compareTo("Hard") == 0) {
                    mHardButton = button;
                    mHardButton.mYOffset = -0.01f;
                    mHardButton.mIsToggled =
                        mDifficultyLevel == tDifficultyLevel.kDifficultyLevel_Hard;
                    mHardButton.mLabelText.mRed = 255;
                    mHardButton.mLabelText.mGreen = 0;
                    mHardButton.mLabelText.mBlue = 0;
                } else if (button.mName.compareTo("Map01") == 0) {
                    // Map01 starts toggled and yellow to match the reset to index 0 below. Map02
                    // and Map03 start grey and turn yellow in renderButtonsWithElapsedTime once
                    // unlocked.
                    mMap01 = button;
                    mMap01.mIsToggled = true;
                    mMap01.mLabelText.mRed = 255;
                    mMap01.mLabelText.mGreen = 255;
                    mMap01.mLabelText.mBlue = 26;
                    mMap01.mYOffset = -0.01f;
                } else if (button.mName.compareTo("Map02") == 0) {
                    mMap02 = button;
                    mMap02.mIsToggled = false;
                    mMap02.mLabelText.mRed = 128;
                    mMap02.mLabelText.mGreen = 128;
                    mMap02.mLabelText.mBlue = 128;
                    mMap02.mYOffset = -0.01f;
                } else if (button.mName.compareTo("Map03") == 0) {
                    mMap03 = button;
                    mMap03.mIsToggled = false;
                    mMap03.mLabelText.mRed = 128;
                    mMap03.mLabelText.mGreen = 128;
                    mMap03.mLabelText.mBlue = 128;
                    mMap03.mYOffset = -0.01f;
                } else if (button.mName.compareTo("ClassicMode") == 0) {
                    mClassicMode = button;
                    mClassicMode.mYOffset = -0.01f;
                } else if (button.mName.compareTo("ExtendedMode") == 0) {
                    mExtendedMode = button;
                    mExtendedMode.mYOffset = -0.01f;
                } else if (button.mName.compareTo("EndlessMode") == 0) {
                    mEndlessMode = button;
                    mEndlessMode.mYOffset = -0.01f;
                } else if (button.mName.compareTo("Start") == 0) {
                    mStartButton = button;
                }
            }

            // Thumbnails go into slots 0..2 by name and the padlock is kept separately; other
            // overlays are reached only through mOverlayList.
            for (int i = 0; i < mOverlayList.size(); i++) {
                Overlay overlay = (Overlay) mOverlayList.elementAt(i);
                if (overlay.mName.compareTo("MapThumbnail01") == 0) {
                    mMapThumbnails[0] = overlay; 
                } else if (overlay.mName.compareTo("MapThumbnail02") == 0) {
                    mMapThumbnails[1] = overlay; 
                } else if (overlay.mName.compareTo("MapThumbnail03") == 0) {
                    mMapThumbnails[2] = overlay; 
                } else if (overlay.mName.compareTo("Padlock") == 0) {
                    mPadlockIcon = overlay; 
                }
            }

            // Map and mode are reset on every open, so each visit starts on map 0 in classic
            // whatever was chosen last time.
            mSelectedMapIndex = 0;
            mMapName = Map.getOfficialMapNameForIndex(mSelectedMapIndex);
            mGameplayMode = tGameplayMode.kGameplayMode_Classic;

            if (mGameplayMode == tGameplayMode.kGameplayMode_Classic) {
                mGameplayMode = tGameplayMode.kGameplayMode_Classic;
            } else if (mGameplayMode == tGameplayMode.kGameplayMode_Endless) {
                mGameplayMode = tGameplayMode.kGameplayMode_Endless;
            } else if (mGameplayMode == tGameplayMode.kGameplayMode_Extended) {
                mGameplayMode = tGameplayMode.kGameplayMode_Extended;
            }

            // Only the classic toggle ends up set, because mGameplayMode is classic here. The null
            // checks cover form files without a given mode button.
            if (mClassicMode != null) {
                mClassicMode.mIsToggled =
                    mGameplayMode == tGameplayMode.kGameplayMode_Classic;
            }
            if (mEndlessMode != null) {
                mEndlessMode.mIsToggled =
                    mGameplayMode == tGameplayMode.kGameplayMode_Endless;
            }

            if (mExtendedMode != null) {
                mExtendedMode.mIsToggled =
                    mGameplayMode == tGameplayMode.kGameplayMode_Extended;
            }

            // Refreshes thumbnail 0, the padlock and the mode labels for map 0; the label colors
            // set below then overwrite the endless and extended labels.
            refreshDisplayForMapWithIndex(mSelectedMapIndex);

            // These labels follow the endless unlock of the literal name "grasslands", not
            // Map.getOfficialMapNameForIndex. They are grey 124,121,118 when locked and yellow
            // when unlocked.
            boolean unlocked = Settings.IsGameplayModeUnlocked(
                    tGameplayMode.kGameplayMode_Endless,
                    "grasslands");
            if (!unlocked) {
		 		if (mEndlessMode != null) {
		 			mEndlessMode.mLabelText.mRed = 124;
		 			mEndlessMode.mLabelText.mGreen = 121;
		 			mEndlessMode.mLabelText.mBlue = 118;
                }
	 		} else {
	 			if (mEndlessMode != null) {
	 				mEndlessMode.mLabelText.mRed = 255;
	 				mEndlessMode.mLabelText.mGreen = 255;
	 				mEndlessMode.mLabelText.mBlue = 26;
                }
            }

            // The extended label follows the endless unlock, not an extended check.
            if (!unlocked) {
		 		if (mExtendedMode != null) {
		 			mExtendedMode.mLabelText.mRed = 124;
		 			mExtendedMode.mLabelText.mGreen = 121;
		 			mExtendedMode.mLabelText.mBlue = 118;
                }
	 		} else {
	 			if (mExtendedMode != null) {
	 				mExtendedMode.mLabelText.mRed = 255;
	 				mExtendedMode.mLabelText.mGreen = 255;
	 				mExtendedMode.mLabelText.mBlue = 26;
                }
            }
	 		// Classic has no unlock check, so its label is set to 255,255,0 in every case.
	 		if (mClassicMode != null) {
	 			mClassicMode.mLabelText.mRed = 255;
	 			mClassicMode.mLabelText.mGreen = 255;
	 			mClassicMode.mLabelText.mBlue = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode handlers ignore both arguments, which lets touchStart call them with null. Each
     * stores the mode and passes it to updateGameplayModeSelection, which saves it.
     */
    public void onButtonPressClassicMode(Button button, Point touches) {
		mGameplayMode = tGameplayMode.kGameplayMode_Classic;
		updateGameplayModeSelection();
    }

    public void onButtonPressEndlessMode(Button button, Point touches) {
    	mGameplayMode = tGameplayMode.kGameplayMode_Endless;
		updateGameplayModeSelection();
    }

    public void onButtonPressExtendedMode(Button button, Point touches) {
		mGameplayMode = tGameplayMode.kGameplayMode_Extended;
		updateGameplayModeSelection(); 
    }

    /**
     * The difficulty handlers store the level and save it through Settings at once, so the stored
     * difficulty changes even if no game is started.
     */
    public void onButtonPressEasy(Button button, Point touches) {
        mDifficultyLevel = tDifficultyLevel.kDifficultyLevel_Easy;
        updateDifficultyModeSelection();
    }

    public void onButtonPressMedium(Button button, Point touches) {
        mDifficultyLevel = tDifficultyLevel.kDifficultyLevel_Medium;
        updateDifficultyModeSelection();
    }

    public void onButtonPressHard(Button button, Point touches) {
        mDifficultyLevel = tDifficultyLevel.kDifficultyLevel_Hard;
        updateDifficultyModeSelection();
    }

    /**
     * The map handlers set the index directly. updateMapSelection then derives the name, repaints
     * the thumbnail and padlock, and enables or disables Start. Indexes 0..2 match Map01..Map03
     * and the thumbnail slots.
     */
    public void onButtonPressMap01(Button button, Point touches) {
        mSelectedMapIndex = 0;
        updateMapSelection();
    }

    public void onButtonPressMap02(Button button, Point touches) {
        mSelectedMapIndex = 1;
        updateMapSelection();
    }

    public void onButtonPressMap03(Button button, Point touches) {
        mSelectedMapIndex = 2;
        updateMapSelection();
    }

	/**
	 * Stops the menu music and replaces mView.mMap with a new Map carrying the chosen difficulty,
	 * mode and name. It then switches to the loading form, so the Map is fully set up before the
	 * loading form opens.
	 */
	public void onButtonReleaseStart(Button button, Point touches) {
        Fieldrunners.mCanvas.stopThemeMusic();

		// Map has been created
		if (mView.mMap != null) {
            mView.mMap = null;
            System.gc();
        }
        mView.mMap = new Map(mView, Fieldrunners.mCanvas.mApp);
		// Set false because this path builds a new map rather than restoring saved state.
		mView.mMap.mRestoringGameState = false;
        mView.mMap.mDifficultyLevel = mDifficultyLevel;
        mView.mMap.mGameplayMode = mGameplayMode;
        mView.mMap.mName = mMapName;
        mView.mMap.mFilename = mMapName;
		// Any non-classic mode loads "<name>_extended" while mName keeps the plain name. For
		// example, "grasslands" in endless mode loads "grasslands_extended".
		if (mGameplayMode != tGameplayMode.kGameplayMode_Classic) {
		 	mView.mMap.mFilename = mMapName + "_extended";
		}

        try {
            LoadingForm loadingForm =
                (LoadingForm) mUserInterface.switchToBackgroundFormWithName(
                        UserInterface.kLoadingFormNameID);
            // The loading form's onFormOpen is called by hand after the switch. The HUD
            // first-touch flag is set only if the new Map already has a HUD form.
            loadingForm.onFormOpen();

            if (mView.mMap.mGameHudForm != null) {
                mView.mMap.mGameHudForm.mFirstTouch = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Leaves the menu for the new-or-resume form. touchEnd reaches this when KEY_SOFT_LEFT is
	 * released in the map phase.
	 */
	public void onButtonReleaseX(Button button, Point touches) {
        try {
            Form form =
                mUserInterface.switchToBackgroundFormWithName(
                        UserInterface.kNewOrResumeGameFormNameID);
            if (form != null) {
                form.onFormOpen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Recolors the endless and extended labels by the endless unlock of this map, then sets the
	 * thumbnail tint and padlock. Only the thumbnail at mapIndex is touched. mapIndex above 2
	 * throws, and a negative index skips the thumbnail part.
	 */
	public void refreshDisplayForMapWithIndex(int mapIndex) {
        // mapName drives both unlock checks below. Index 0 skips the map unlock check and is shown
        // white with the padlock hidden.
        String mapName = Map.getOfficialMapNameForIndex(mapIndex);

        boolean unlocked = Settings.IsGameplayModeUnlocked(
                tGameplayMode.kGameplayMode_Endless, mapName);
        if (!unlocked) {
            if ((mEndlessMode != null) && (mEndlessMode.mLabelText != null)) {
		 	    mEndlessMode.mLabelText.mRed = 124;
		 	    mEndlessMode.mLabelText.mGreen = 121;
		 	    mEndlessMode.mLabelText.mBlue = 118;
            }
	 	} else {
	 		if ((mEndlessMode != null) && (mEndlessMode.mLabelText != null)) {
			 	mEndlessMode.mLabelText.mRed = 255;
			 	mEndlessMode.mLabelText.mGreen = 255;
			 	mEndlessMode.mLabelText.mBlue = 26;
            }
        }

        if (!unlocked) {
	 		if ((mExtendedMode != null) && (mExtendedMode.mLabelText != null)) {
	 			mExtendedMode.mLabelText.mRed = 124;
	 			mExtendedMode.mLabelText.mGreen = 121;
	 			mExtendedMode.mLabelText.mBlue = 118;
	         }
	     } else {
		 	if ((mExtendedMode != null) && (mExtendedMode.mLabelText != null)) {
			 	mExtendedMode.mLabelText.mRed = 255;
			 	mExtendedMode.mLabelText.mGreen = 255;
			 	mExtendedMode.mLabelText.mBlue = 26;
            }
        }

        if (mapIndex == 0) {
	 		if (mMapThumbnails[0] != null) {
	 			mMapThumbnails[0].mColor = mWhiteColor;
	         }

	 		if (mPadlockIcon != null) {
	 			mPadlockIcon.mIsHidden = true;
	         }
        } else if (mapIndex > 0) {
            // Only the thumbnail at mapIndex is tinted, so a thumbnail greyed earlier stays grey
            // until this runs again with its own index. Example: a locked index 2 greys thumbnail
            // 2 and shows the padlock; a later call with index 0 hides the padlock but leaves
            // thumbnail 2 grey.
            if (!Settings.IsMapUnlocked(mapName)) {
	 			if (mMapThumbnails[mapIndex] != null) {
	 				mMapThumbnails[mapIndex].mColor = mDisabledColor;
	 			}
	 			if (mPadlockIcon != null) {
	 				mPadlockIcon.mIsHidden = false;
	 			}
	 		} else {
		 		if (mMapThumbnails[mapIndex] != null) {
				 	mMapThumbnails[mapIndex].mColor = mWhiteColor;
                }

		 		if (mPadlockIcon != null) {
		 			mPadlockIcon.mIsHidden = true;
                }
            }
        }
    }

	/**
	 * Writes the difficulty straight to Settings. The toggles are set by the callers or by
	 * updateWithElapsedTime.
	 */
	public void updateDifficultyModeSelection() {
        Settings.UpdateDifficultyLevel(mDifficultyLevel);
    }

	/**
	 * On each mode change, sets the classic label color to 255,0,255, saves the mode in Settings
	 * and refreshes the playability and unlock flags for map 0. mClassicMode must have been found
	 * by onFormOpen, since it is used without a null check.
	 */
	public void updateGameplayModeSelection() {
        mClassicMode.mLabelColor.setR(255);
        mClassicMode.mLabelColor.setB(255);
        mClassicMode.mLabelColor.setG(0);

		Settings.SetGameplayMode(mGameplayMode);
		
        // Called for its effect on mIsMapPlayable and the unlock flags; the returned value is not
        // used.
        isCombinationPlayableWithMapIndex(0, mGameplayMode);
        boolean unlocked = Settings.IsGameplayModeUnlocked(
                tGameplayMode.kGameplayMode_Endless, Map.getOfficialMapNameForIndex(0)); 
        if ((mGameplayMode == tGameplayMode.kGameplayMode_Classic) ||
                (mGameplayMode == tGameplayMode.kGameplayMode_Endless && unlocked) ||
                (mGameplayMode != tGameplayMode.kGameplayMode_Extended) || unlocked) {
        }
    }
    
    /**
     * Matches each press selector string to its handler. A selector not listed does nothing. A
     * null mPressSelector would throw on compareTo, so the callers in touchStart check it first.
     */
    public void handleButtonPressAction(Button button, Point touches) {
        if (button != null) {
            String selector = button.mPressSelector;
            if (selector.compareTo(
                        "onButtonPressEasy:withTouches:withEvent:") == 0) {
                onButtonPressEasy(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressMedium:withTouches:withEvent:") == 0) {
                onButtonPressMedium(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressHard:withTouches:withEvent:") == 0) {
                onButtonPressHard(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressMap01:withTouches:withEvent:") == 0) {
                onButtonPressMap01(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressMap02:withTouches:withEvent:") == 0) {
                onButtonPressMap02(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressMap03:withTouches:withEvent:") == 0) {
                onButtonPressMap03(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressClassicMode:withTouches:withEvent:") == 0) {
                onButtonPressClassicMode(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressExtendedMode:withTouches:withEvent:") == 0) {
                onButtonPressExtendedMode(button, touches);
            } else if (selector.compareTo(
                        "onButtonPressEndlessMode:withTouches:withEvent:") == 0) {
                onButtonPressEndlessMode(button, touches);
            }
        }
    }
    
    /**
     * Only Start and X have release actions. touchEnd checks mReleaseSelector before calling,
     * since a null selector would throw on compareTo.
     */
    public void handleButtonReleaseAction(Button button, Point touches) {
        if (button != null) {
            String selector = button.mReleaseSelector;
            if (selector.compareTo(
                        "onButtonReleaseStart:withTouches:withEvent:") == 0) {
                onButtonReleaseStart(button, touches);
            } else if (selector.compareTo(
                        "onButtonReleaseX:withTouches:withEvent:") == 0) {
                onButtonReleaseX(button, touches);
            }
        }
    }

    /**
     * Drives the form from Key.mPressed. KEY_SOFT_RIGHT and KEY_SELECT move forward a phase, and
     * KEY_SOFT_LEFT moves back. KEY_DOWN and KEY_UP cycle the slot forward and backward.
     */
    public void touchStart(Point touchPoint) {
        try {
            // The handling below reads Key.mPressed, not the touch position.
            CGPoint point = new CGPoint(touchPoint.x, touchPoint.y);
            Button button = null;
            mPressedButton = null;
            
            point.x /= mView.width();
            point.y /= mView.height();

            // Each key press clears mActiveButton and mPressedButton, so touchEnd can act only on
            // a button pressed by the most recent key.
            mActiveButton = null;
            if (Key.mPressed == Key.KEY_SOFT_RIGHT || Key.mPressed == Key.KEY_SELECT) {
                // In the game-mode phase the key confirms only when the chosen map and mode are
                // playable; otherwise it does nothing.
                if (mSelectPhase == kSelectGameModeId) {
                    if (isCombinationPlayableWithMapIndex(mSelectedMapIndex,mGameplayMode)) {
                        // Find and handle button press for specified button...
                        for (int i = 0; i < mButtonList.size(); i++) {
                            button = (Button) mButtonList.elementAt(i);
                            if (button.mName.equals("Start")) {
                                // Just before the press, updateMapSelection recomputes Start's
                                // disabled flag from the same playability check that let this
                                // branch run.
                                updateMapSelection();
                                if (!button.mIsHidden) {
                                    mPressedButton = button;
                                    mActiveButton = button;
                                    if (button.mPressSelector != null) {
                                        // Start is recorded as pressed and active here. On the
                                        // matching key release, touchEnd runs its release action,
                                        // which calls onButtonReleaseStart.
                                        handleButtonPressAction(button, touchPoint);
                                        if (button.mIsToggleable) {
                                            button.mIsToggled = !button.mIsToggled;
                                        }
                                    }
                                    button.mState = tButtonState.kButtonState_Pressed;
                                }
                                break;
                            }
                        }
                    }
                } else if (mSelectPhase == kSelectDifficultyId) {
                    // Entering the mode phase selects classic and saves it. mSelectButtonPos is
                    // left as it was, so from slot 2 the next KEY_DOWN wraps to slot 0 and picks
                    // classic again.
                    mSelectButtonName = "ClassicMode";
                    onButtonPressClassicMode(null, null);
                    mSelectPhase = kSelectGameModeId; 
                    mSelectTitle = "GAME MODE";
                    mTitlex = 45;
                } else if (mSelectPhase == kSelectMapId) {
                    // In the map phase, "grasslands" is playable by name and other maps only when
                    // Settings reports them unlocked. A locked map keeps the form in the map
                    // phase.
                    if (mMapName.compareTo("grasslands") == 0) {
                        mIsMapPlayable = true;
                    } else {
                        mIsMapPlayable = false;
                        mIsMapPlayable = Settings.IsMapUnlocked(mMapName);
                    }

                    if (mIsMapPlayable) {
                        mSelectPhase = kSelectDifficultyId; 
                        mSelectTitle = "DIFFICULTY";
                        mTitlex = 45;
                        try {
                            // The difficulty and mode phases draw mView.mBackground. The map-menu
                            // image is loaded again from resources when stepping back to the map
                            // phase.
                            mTextureImage = null;
                            mTextureImage = mView.mBackground; 
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (Key.mPressed == Key.KEY_SOFT_LEFT) {
			
                // KEY_SOFT_LEFT steps back one phase. In the map phase it presses X instead, and
                // touchEnd turns that into leaving the form.
                if (mSelectPhase == kSelectGameModeId) {
                    mSelectPhase = kSelectDifficultyId; 
                    mSelectTitle = "DIFFICULTY";
                    mTitlex = 45;
                } else if (mSelectPhase == kSelectDifficultyId) {
                    mSelectPhase = kSelectMapId; 
                    mSelectTitle = "CHOOSE MAP";
                    mTitlex = 45;
                    try {
                        mTextureImage = null;
                        // The resource is decoded again on each step back. If that fails, the
                        // error is printed and mTextureImage stays null, so no background is
                        // drawn.
                        mTextureImage = Image.createImage(
                                "/UserInterface/menu_map_bkgd.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    button = null;
                    for (int i = 0; i < mButtonList.size(); i++) {
                        button = (Button) mButtonList.elementAt(i);
                        if (button.mName.equals("X")) {
                            // A hidden or disabled X gets no press, but the loop still stops at
                            // the first button named X.
                            if (!button.mIsHidden && !button.mIsDisabled) {
                                mPressedButton = button;
                                mActiveButton = button; 
                                if (button.mPressSelector != null) {
                                    handleButtonPressAction(
                                            button, touchPoint);
                                    if (button.mIsToggleable) {
                                        button.mIsToggled =
                                            !button.mIsToggled; 
                                    }
                                }
                                button.mState = tButtonState.kButtonState_Pressed;
                            }
                            break;
                        }
                    }
                }
            } else if (Key.mPressed == Key.KEY_DOWN) {
                // KEY_DOWN moves the slot 0 to 1 to 2 and wraps back to 0. Each step toggles one
                // of the phase's three buttons and calls its press handler, so the choice is
                // stored as the slot moves. mActiveButton is null here, which the handlers accept.
                // All three cached buttons of the current phase must exist.
                mSelectButtonName = "";

                if (mSelectButtonPos == kSelectPos1) {
                    mSelectButtonPos = kSelectPos2;
                    if (mSelectPhase == kSelectGameModeId) {
                        mSelectButtonName = "ExtendedMode"; 
                        mClassicMode.mIsToggled = false;
                        mEndlessMode.mIsToggled = false;
                        mExtendedMode.mIsToggled = true;
                        onButtonPressExtendedMode(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectDifficultyId) {
                        mSelectButtonName = "Medium"; 
                        mEasyButton.mIsToggled = false;
                        mMediumButton.mIsToggled = true;
                        mHardButton.mIsToggled = false;
                        onButtonPressMedium(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectMapId) {
                        // In the map phase, the press handler also updates mMapName, the
                        // thumbnail, the padlock and Start through updateMapSelection.
                        mSelectButtonName = "Map02"; 
                        mMap02.mIsToggled = true;
                        mMap01.mIsToggled = false;
                        mMap03.mIsToggled = false;
                        onButtonPressMap02(mActiveButton, touchPoint);
                    }
                } else if (mSelectButtonPos == kSelectPos2) {
                    mSelectButtonPos = kSelectPos3;
                    if (mSelectPhase == kSelectGameModeId) {
                        mSelectButtonName = "EndlessMode"; 
                        mClassicMode.mIsToggled = false;
                        mEndlessMode.mIsToggled = true;
                        mExtendedMode.mIsToggled = false;
                        onButtonPressEndlessMode(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectDifficultyId) {
                        mSelectButtonName = "Hard"; 
                        mHardButton.mIsToggled = true;
                        mMediumButton.mIsToggled = false;
                        mEasyButton.mIsToggled = false;
                        onButtonPressHard(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectMapId) {
                        mSelectButtonName = "Map03"; 
                        mMap02.mIsToggled = false;
                        mMap01.mIsToggled = false;
                        mMap03.mIsToggled = true;
                        onButtonPressMap03(mActiveButton, touchPoint);
                    }
                } else if (mSelectButtonPos == kSelectPos3) {
                    mSelectButtonPos = kSelectPos1;
                    if (mSelectPhase == kSelectGameModeId) {
                        mSelectButtonName = "ClassicMode"; 
                        mClassicMode.mIsToggled = true;
                        mEndlessMode.mIsToggled = false;
                        mExtendedMode.mIsToggled = false;
                        onButtonPressClassicMode(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectDifficultyId) {
                        mSelectButtonName = "Easy"; 
                        mEasyButton.mIsToggled = true;
                        mMediumButton.mIsToggled = false;
                        mHardButton.mIsToggled = false;
                        onButtonPressEasy(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectMapId) {
                        mSelectButtonName = "Map01"; 
                        mMap02.mIsToggled = false;
                        mMap01.mIsToggled = true;
                        mMap03.mIsToggled = false;
                        onButtonPressMap01(mActiveButton, touchPoint);
                    }
                }
            } else if (Key.mPressed == Key.KEY_UP) {
                // KEY_UP runs the same cycle backwards: 0 wraps to 2, 2 goes to 1 and 1 to 0.
                // Example: in the map phase at slot 0, KEY_UP selects Map03 and index 2.
                if (mSelectButtonPos == kSelectPos1) {
                    mSelectButtonPos = kSelectPos3;
                    if (mSelectPhase == kSelectGameModeId) {
                        mSelectButtonName = "EndlessMode"; 
                        mClassicMode.mIsToggled = false;
                        mEndlessMode.mIsToggled = true;
                        mExtendedMode.mIsToggled = false;
                        onButtonPressEndlessMode(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectDifficultyId) {
                        mSelectButtonName = "Hard"; 
                        mEasyButton.mIsToggled = false;
                        mMediumButton.mIsToggled = false;
                        mHardButton.mIsToggled = true;
                        onButtonPressHard(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectMapId) {
                        mSelectButtonName = "Map03"; 
                        mMap02.mIsToggled = false;
                        mMap01.mIsToggled = false;
                        mMap03.mIsToggled = true;
                        onButtonPressMap03(mActiveButton, touchPoint);
                    }
                } else if (mSelectButtonPos == kSelectPos2) {
                    mSelectButtonPos = kSelectPos1;
                    if (mSelectPhase == kSelectGameModeId) {
                        mSelectButtonName = "ClassicMode"; 
                        mClassicMode.mIsToggled = true;
                        mEndlessMode.mIsToggled = false;
                        mExtendedMode.mIsToggled = false;
                        onButtonPressClassicMode(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectDifficultyId) {
                        mSelectButtonName = "Easy"; 
                        mEasyButton.mIsToggled = true;
                        mMediumButton.mIsToggled = false;
                        mHardButton.mIsToggled = false;
                        onButtonPressEasy(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectMapId) {
                        mSelectButtonName = "Map01"; 
                        mMap02.mIsToggled = false;
                        mMap01.mIsToggled = true;
                        mMap03.mIsToggled = false;
                        onButtonPressMap01(mActiveButton, touchPoint);
                    }
                } else if (mSelectButtonPos == kSelectPos3) {
                    mSelectButtonPos = kSelectPos2;
                    if (mSelectPhase == kSelectGameModeId) {
                        mSelectButtonName = "ExtendedMode"; 
                        mClassicMode.mIsToggled = false;
                        mEndlessMode.mIsToggled = false;
                        mExtendedMode.mIsToggled = true;
                        onButtonPressExtendedMode(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectDifficultyId) {
                        mSelectButtonName = "Medium"; 
                        mEasyButton.mIsToggled = false;
                        mMediumButton.mIsToggled = true;
                        mHardButton.mIsToggled = false;
                        onButtonPressMedium(mActiveButton, touchPoint);
                    } else if (mSelectPhase == kSelectMapId) {
                        mSelectButtonName = "Map02"; 
                        mMap02.mIsToggled = true;
                        mMap01.mIsToggled = false;
                        mMap03.mIsToggled = false;
                        onButtonPressMap02(mActiveButton, touchPoint);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }        

    /**
     * Completes the key actions begun in touchStart. A release acts only on the button touchStart
     * recorded in mPressedButton; any other matching button is just set back to enabled.
     */
    public void touchEnd(Point touchPoint) {
        try {
            Button button = null;
            // KEY_SOFT_LEFT, pressed above, releases X, and only in the map phase.
            if (Key.mReleased == Key.KEY_SOFT_LEFT) {
                
                if (mSelectPhase == kSelectMapId) {
                    for (int i = 0; i < mButtonList.size(); i++) {
                        button = (Button) mButtonList.elementAt(i);
                        if (button.mName.equals("X")) {
                            if (!button.mIsHidden && !button.mIsDisabled) {
                                // X's release also waits until mTrackTimer reaches 0.999. Below
                                // that the release is ignored and X keeps the state touchStart
                                // gave it.
                                if (button.mTrackTimer >= 0.999f) {
                                    if (button.mReleaseSelector != null &&
                                            button == mPressedButton) {
                                        // mActiveButton is the same X, because touchStart set it
                                        // together with mPressedButton and button ==
                                        // mPressedButton was just checked.
                                        handleButtonReleaseAction(
                                                mActiveButton, touchPoint);
                                        button.mState =
                                            tButtonState.kButtonState_Enabled;
                                        if (button.mIsToggleable) {
                                            button.mIsToggled = !button.mIsToggled;
                                        }
                                        break;
                                    } else {
                                        button.mState =
                                            tButtonState.kButtonState_Enabled;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (Key.mReleased == Key.KEY_SOFT_RIGHT || Key.mReleased == Key.KEY_SELECT) {
                // Start's release is gated by the same playability check as its press and by Start
                // not being disabled. Unlike X, it has no mTrackTimer check.
                if (mSelectPhase == kSelectGameModeId) {
                    if (isCombinationPlayableWithMapIndex(mSelectedMapIndex,mGameplayMode)) {
                        // Find and handle button release for specified button...
                        for (int i = 0; i < mButtonList.size(); i++) {
                            button = (Button) mButtonList.elementAt(i);
                            if (button.mName.equals("Start")) {
                                if (!button.mIsHidden && !button.mIsDisabled) {
                                    if (button.mReleaseSelector != null && button == mPressedButton) {
                                        handleButtonReleaseAction (mActiveButton, touchPoint);
                                        button.mState = tButtonState.kButtonState_Enabled;
                                        if (button.mIsToggleable) {
                                            button.mIsToggled = !button.mIsToggled;
                                        }
                                        break;
                                    } 
                                    else {
                                        button.mState = tButtonState.kButtonState_Enabled;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Cleared on every release so that the next key starts with no active button.
            mActiveButton = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws only the current phase's buttons. Labels are turned yellow here once their unlock is
     * found but are not set back to grey here; grey comes from onFormOpen and
     * refreshDisplayForMapWithIndex.
     */
    public void renderButtonsWithElapsedTime(Graphics graphics, float time) {
        if (mSelectPhase == kSelectGameModeId) {
            if (mClassicMode != null) {
                mClassicMode.renderWithElapsedTime(graphics, time);
            }

			if (mEndlessMode != null) {
			 	// Endless is checked against mMapName, the map currently chosen.
			 	if (Settings.IsGameplayModeUnlocked(
                            tGameplayMode.kGameplayMode_Endless, mMapName)) {
				 	mEndlessMode.mLabelText.mRed = 255;
				 	mEndlessMode.mLabelText.mGreen = 255;
				 	mEndlessMode.mLabelText.mBlue = 26;
                }
			 	mEndlessMode.renderWithElapsedTime(graphics, time);
            }

			if (mExtendedMode != null) {
			 	// Here the extended label follows its own unlock.
			 	if (Settings.IsGameplayModeUnlocked(
                            tGameplayMode.kGameplayMode_Extended, mMapName)) {
				 	mExtendedMode.mLabelText.mRed = 255;
				 	mExtendedMode.mLabelText.mGreen = 255;
				 	mExtendedMode.mLabelText.mBlue = 26;
                }
			 	mExtendedMode.renderWithElapsedTime(graphics, time);
            }
        } else if (mSelectPhase == kSelectDifficultyId) {
			if (mEasyButton != null) {
			 	mEasyButton.renderWithElapsedTime(graphics, time);
            }
			if (mMediumButton != null) {
			 	mMediumButton.renderWithElapsedTime(graphics, time);
            }
			if (mHardButton != null) {
			 	mHardButton.renderWithElapsedTime(graphics, time);
            }
        } else if (mSelectPhase == kSelectMapId) {
			if (mMap01 != null) {
			 	mMap01.renderWithElapsedTime(graphics, time);
			}

			if (mMap02 != null) {
			 	// Map02 and Map03 are checked by the literal names "crossroads" and "drylands",
			 	// not by index.
			 	if (Settings.IsMapUnlocked("crossroads")) {
				 	mMap02.mLabelText.mRed = 255;
				 	mMap02.mLabelText.mGreen = 255;
				 	mMap02.mLabelText.mBlue = 26;
				}
			 	mMap02.renderWithElapsedTime(graphics, time);
			}

			if (mMap03 != null) {
			 	if (Settings.IsMapUnlocked("drylands")) {
				 	mMap03.mLabelText.mRed = 255;
				 	mMap03.mLabelText.mGreen = 255;
				 	mMap03.mLabelText.mBlue = 26;
				}
			 	mMap03.renderWithElapsedTime(graphics, time);
			}
		}
    }

    /**
     * Draws the background, the phase buttons, the map-phase thumbnail and padlock, the soft-key
     * labels and the title, in that order, so later items cover earlier ones.
     */
    public void renderWithElapsedTime(Graphics graphics, float time) {
        if (mFormType != tFormType.kFormType_Overlay) {
            if (mTextureImage != null) {
                graphics.setColor(0, 0, 0);
                graphics.setGrayScale(255);
                graphics.drawImage(mTextureImage, 0, 0, 0);
            }
        }

        renderButtonsWithElapsedTime(graphics, time);
        if (mSelectPhase == kSelectMapId) {
            if (mOverlayList.size() > 0) {
                // The thumbnail is taken from mOverlayList at position mSelectedMapIndex, not from
                // mMapThumbnails, so the first three list entries must be the thumbnails in map
                // order. The list must hold at least mSelectedMapIndex + 1 entries, since only
                // emptiness is checked. The overlay's center fractions are scaled by the canvas
                // size: 0.5 on a 240-pixel-wide canvas gives x 120, where the image is centered.
                Overlay overlay = (Overlay)
                    mOverlayList.elementAt(mSelectedMapIndex);
                if (overlay != null && !overlay.mIsHidden &&
                        overlay.mTextureImage != null) {
                    int tx = (int) (Fieldrunners.mCanvas.getWidth() *
                            overlay.mCenterX);
                    int ty = (int) (Fieldrunners.mCanvas.getHeight() *
                            overlay.mCenterY);
                    graphics.drawImage(
                            overlay.mTextureImage, tx, ty,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }

            // The padlock is drawn only in the map phase, and only while the last refresh left it
            // visible.
            if (mPadlockIcon != null && !mPadlockIcon.mIsHidden) {
                int tx = (int) (Fieldrunners.mCanvas.getWidth() *
                        mPadlockIcon.mCenterX);
                int ty = (int) (Fieldrunners.mCanvas.getHeight() *
                        mPadlockIcon.mCenterY);
                graphics.drawImage(
                        mPadlockIcon.mTextureImage,
                        tx, ty,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        // The left soft-key label is drawn in every phase. The right one appears only when
        // isCombinationPlayableWithMapIndex passes, and that call also refreshes the unlock flags
        // on each frame.
        graphics.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, 
                Graphics.VCENTER | Graphics.HCENTER);
        
        if (isCombinationPlayableWithMapIndex(mSelectedMapIndex, mGameplayMode)) {
            graphics.drawImage(mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, 
                Graphics.VCENTER | Graphics.HCENTER); 
        }
		
        Map.mArtFont.DrawString(graphics, mSelectTitle, mTitlex, mTitley);

        mDoneRender = true;
    }

    /**
     * Passes elapsed time only to the current phase's buttons, the same ones
     * renderButtonsWithElapsedTime draws.
     */
    public void updateWithElapsedTime(float time) {
        if (mSelectPhase == kSelectGameModeId) {
            if (mClassicMode != null) {
                mClassicMode.updateWithElapsedTime(time);
            }
            if (mEndlessMode != null) {
                mEndlessMode.updateWithElapsedTime(time);
            }
            if (mExtendedMode != null) {
                mExtendedMode.updateWithElapsedTime(time);
            }
        } else if (mSelectPhase == kSelectDifficultyId) {
            // What difficulty level is currently active...
            if (mFirstTimeInDifficulty) {
                // The flag is cleared on the first pass and not set back anywhere in this class,
                // so the toggles are synced from mDifficultyLevel once per form instance. Later
                // toggles come from the arrow keys. The three difficulty buttons are used here
                // without null checks.
                mFirstTimeInDifficulty = false;

                mEasyButton.mIsToggled = mDifficultyLevel==tDifficultyLevel.kDifficultyLevel_Easy; 
                mMediumButton.mIsToggled = mDifficultyLevel==tDifficultyLevel.kDifficultyLevel_Medium;
                mHardButton.mIsToggled = mDifficultyLevel==tDifficultyLevel.kDifficultyLevel_Hard;
            }

            mEasyButton.updateWithElapsedTime(time);
            mMediumButton.updateWithElapsedTime(time);
            mHardButton.updateWithElapsedTime(time);
	    } else if (mSelectPhase == kSelectMapId) {
		    if (mMap01 != null) {
			 	mMap01.updateWithElapsedTime(time);
            }
    		if (mMap02 != null) {
	 			mMap02.updateWithElapsedTime(time);
            }
		    if (mMap03 != null) {
			 	mMap03.updateWithElapsedTime(time);
            }
        }
    }

    /**
     * Keeps mMapName, the thumbnail tint, the padlock and Start's enabled state in step with
     * mSelectedMapIndex. Each Map button handler and the arrow keys in the map phase go through
     * here.
     */
    public void updateMapSelection() {
        mMapName = Map.getOfficialMapNameForIndex(mSelectedMapIndex);
        refreshDisplayForMapWithIndex(mSelectedMapIndex); 

	 	boolean isPlayable = isCombinationPlayableWithMapIndex(
                mSelectedMapIndex, mGameplayMode);
        // Start is disabled whenever the map and mode cannot be played. The check uses the current
        // mGameplayMode, so in the map phase it reflects whatever mode was last set.
        if (mStartButton != null) {
            mStartButton.mIsDisabled = !isPlayable;
        }
    }
}
