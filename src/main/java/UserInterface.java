/*
 * Manages the game's screens as one background form plus an optional popup form. loadFormWithName
 * closes the current background form, then builds the form for a numeric ID from its layout
 * resource. switchToBackgroundFormWithName also records that form's name as the target. On the
 * next updateWithElapsedTime the target name replaces the active name and the loaded form gets
 * onFormOpen before its per-frame update. Rendering draws the background form, then, while a popup
 * name is set, fades a screen tint up and draws the popup. Touch input goes to the popup in that
 * state and to the background form otherwise.
 */
import javax.microedition.lcdui.Graphics;

public class UserInterface {
	/**
	 * Names passed to each form's initFromFile. updateWithElapsedTime compares them to detect a
	 * background switch.
	 */
	public static String kBootstrapFormName = "bootstrap";
	public static String kConfirmNewGameFormName = "confirm_new_game";
	public static String kHOMSplashFormName = "hom_splash";
	public static String kConfirmExitGameFormName = "confirm_exit_game";
	public static String kConfirmQuitGameFormName = "confirm_quit_game";
	public static String kNewOrResumeGameFormName = "new_or_resume_game";
	
	public static String kCreditsFormName = "credits";
	public static String kGameHudFormName = "game_hud";	
	public static String kGameHudExtendedFormName = "game_hud_extended";
	public static String kHelpForm01Name = "help_01";
	public static String kHelpForm02Name = "help_02";
	public static String kHelpForm03Name = "help_03";
	public static String kHelpForm04Name = "help_04";
	public static String kHelpForm05Name = "help_05";
	public static String kInGameOptionsFormName = "in_game_options";
	
	
	public static String kSoundOptionsFormName = "sound_options";	
	public static String kLoadingFormName = "loading";
	public static String kMapSelectionFormName = "map_selection";
	public static String kNewHighScoreFormName = "new_high_score";
	public static String kScoresFormName = "scores";
	public static String kSetVolumeFormName = "set_volume";
	public static String kTitleScreenFormName = "title_screen";
	
	/**
	 * Given this ID, switchToBackgroundFormWithName sets the target name to null, so no switch
	 * happens. loadFormWithName matches none of its branches, so the old form is closed and
	 * nothing replaces it.
	 */
	public static int kNullFormID = -1;
	
	/**
	 * Each ID from 0 to 21 pairs with one name above. Both loadFormWithName and
	 * switchToBackgroundFormWithName branch on these values, so a new form needs a branch in both
	 * methods.
	 */
	public static int kBootstrapFormNameID = 0;
	public static int kNewOrResumeGameFormNameID = 1;
	public static int kCreditsFormNameID = 2;
	public static int kGameHudFormNameID = 3;
	public static int kHelpForm01NameID = 4;
	public static int kHelpForm02NameID = 5;
	public static int kHelpForm03NameID = 6;
	public static int kHelpForm04NameID = 7;
	public static int kHelpForm05NameID = 8;
	public static int kInGameOptionsFormNameID = 9;
	public static int kLoadingFormNameID = 10;
	public static int kMapSelectionFormNameID = 11;
	public static int kNewHighScoreFormNameID = 12;
	public static int kScoresFormNameID = 13;
	public static int kTitleScreenFormNameID = 14;
	public static int kSetVolumeFormNameID = 15;
	public static int kSoundOptionsFormNameID = 16;
	public static int kConfirmNewGameFormNameID = 17;
	public static int kConfirmExitGameFormNameID = 18;
	public static int kConfirmQuitGameFormNameID = 19;
	public static int kHOMSplashFormNameID = 20;
	public static int kGameHudExtendedFormNameID = 21;

	public static float kScreenTintOpacity = 0.5f;
	/**
	 * Tint opacity moves by elapsedTime times this speed, so a full fade between 0 and 1 takes one
	 * third of a unit of elapsedTime.
	 */
	public static float kScreenTintFadeSpeed = 3.0f;
	
	public static String kFormHeader = "";

	/**
	 * The form that receives render, update and touch calls whenever no popup name is set.
	 */
	Form mCurrentBackgroundForm = null;
	Form mCurrentPopUpform = null;
	/**
	 * Holds the HUD form across background switches so returning to the HUD reuses the same
	 * instance instead of reloading its layout.
	 */
	Form mGameHudForm = null;
	
	MapScreen mView;

	/**
	 * The active name starts as "" while the target starts as the bootstrap name, so the first
	 * updateWithElapsedTime sees a difference and opens the bootstrap form.
	 */
	String mActiveBackgroundFormName;
	String mActivePopupFormName;
	String mTargetBackgroundFormName;
	String mTargetPopupFormName;
	float mScreenTintOpacity;	// 0 == no tint, 1 == full tint
	
	/**
	 * The bootstrap form is loaded at once, but onFormOpen waits for the first
	 * updateWithElapsedTime. A load failure is only printed.
	 */
	public UserInterface(MapScreen onView)
	{		
		mView = onView;	
		
		mActiveBackgroundFormName = "";
		mTargetBackgroundFormName = kBootstrapFormName;
		
		mActivePopupFormName = null;
		mTargetPopupFormName = null;
		
		mScreenTintOpacity = 0.0f;
		
		try {
			loadFormWithName(kBootstrapFormNameID);			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores formName and returns the cached HUD form, which is null until a HUD ID has been
	 * loaded.
	 */
	public Form getFormWithName(String formName)
	{
		return mGameHudForm;
	}
	
	/**
	 * Returns the new form, or null when the ID has no branch (the set-volume ID, the null ID or
	 * an unknown value). It also returns null when an exception is printed; in that case
	 * mCurrentBackgroundForm may already hold the partly initialised form.
	 */
	public Form loadFormWithName(int formID) 
	{
		Form result = null;
		
		try {
			if(mCurrentBackgroundForm != null)
			{
				// The HUD is closed here like any other form even though mGameHudForm keeps it for
				// later reuse.
				mCurrentBackgroundForm.onFormClose();
			}
			
			// Cleared before the branches so that an ID with no branch leaves no background form
			// rather than the closed one.
			mCurrentBackgroundForm = null;
			if(formID == kBootstrapFormNameID)
			{
				String fileName = new String("/UserInterface/bootstrap_wide.pna");
				mCurrentBackgroundForm = new BootstrapForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kBootstrapFormName);
				
			} else
			if(formID == kCreditsFormNameID)
			{
				String fileName = new String("/UserInterface/credits_wide.pna");
				mCurrentBackgroundForm = new CreditsForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kCreditsFormName);
			} else 			
			if(formID == kGameHudExtendedFormNameID)
			{
				String fileName = new String("/UserInterface/game_hud_extended_wide.pna");
				
				// A new extended HUD is built only when there is no HUD yet or the cached one is
				// the standard "game_hud"; an existing extended HUD is reused as is.
				if(mGameHudForm == null || mGameHudForm.mFormName.compareTo("game_hud") == 0)
				{
					mGameHudForm = new GameHudForm();
					mGameHudForm.initFromFile(fileName, mView, this, kGameHudExtendedFormName);
				}
				System.out.println(mGameHudForm.mFormName);
				mCurrentBackgroundForm = mGameHudForm;
			} else
			if(formID == kGameHudFormNameID)
			{
				String fileName = new String("/UserInterface/game_hud_wide.pna");
				
				// The standard HUD is rebuilt whenever the cached one is missing or has any other
				// name, so alternating between HUD kinds replaces the cache each time.
				if(mGameHudForm == null || mGameHudForm.mFormName.compareTo("game_hud") != 0)
				{
					mGameHudForm = new GameHudForm();
					mGameHudForm.initFromFile(fileName, mView, this, kGameHudFormName);
				}
				mCurrentBackgroundForm = mGameHudForm;
			} else
			if(formID == kHelpForm01NameID)
			{
				String fileName = new String("/UserInterface/help_01_wide.pna");
				mCurrentBackgroundForm = new HelpForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kHelpForm01Name);
			} else
			if(formID == kHelpForm02NameID)
			{
				String fileName = new String("/UserInterface/help_02_wide.pna");
				mCurrentBackgroundForm = new HelpForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kHelpForm02Name);							
			} else
			if(formID == kHelpForm03NameID)
			{				
				String fileName = new String("/UserInterface/help_03_wide.pna");
				mCurrentBackgroundForm = new HelpForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kHelpForm03Name);			
			} else
			if(formID == kHelpForm04NameID)
			{
				String fileName = new String("/UserInterface/help_04_wide.pna");
				mCurrentBackgroundForm = new HelpForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kHelpForm04Name);						
			} else
			if(formID == kHelpForm05NameID)
			{
				String fileName = new String("/UserInterface/help_05_wide.pna");				
				mCurrentBackgroundForm = new HelpForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kHelpForm05Name);				
			} else
			if(formID == kSoundOptionsFormNameID)
			{
				String fileName = new String("/UserInterface/sound_options_wide.pna");
				mCurrentBackgroundForm = new SoundOptionsForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kSoundOptionsFormName);
			} else
			if(formID == kInGameOptionsFormNameID)
			{
				String fileName = new String("/UserInterface/in_game_options_wide.pna");
				mCurrentBackgroundForm = new InGameOptionsForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kInGameOptionsFormName);				
			} else
			if(formID == kLoadingFormNameID)
			{
				String fileName = new String("/UserInterface/loading_wide.pna");
				mCurrentBackgroundForm = new LoadingForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kLoadingFormName);							
			} else
			if(formID == kMapSelectionFormNameID)
			{
				String fileName = new String("/UserInterface/map_selection_wide.pna");
				mCurrentBackgroundForm = new MapSelectionForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kMapSelectionFormName);				
			} else
			if(formID == kNewHighScoreFormNameID)
			{
				String fileName = new String("/UserInterface/new_high_score_wide.pna");
				mCurrentBackgroundForm = new NewHighScoreForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kNewHighScoreFormName);
			} else
			if(formID == kScoresFormNameID)
			{
				String fileName = new String("/UserInterface/scores_wide.pna");
				mCurrentBackgroundForm = new ScoresForm();
				mCurrentBackgroundForm.initFromFile(fileName,  mView, this, kScoresFormName);				
			} else
			if(formID == kSetVolumeFormNameID)
			{
				// The volume form has no layout of its own
			} else
			if(formID == kTitleScreenFormNameID)
			{
				String fileName = new String("/UserInterface/title_screen_wide.pna");
				mCurrentBackgroundForm = new TitleScreenForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kTitleScreenFormName);				
			} else
			if(formID == kConfirmNewGameFormNameID)
			{
				String fileName = new String("/UserInterface/confirm_new_game_wide.pna");
				mCurrentBackgroundForm = new ConfirmNewGameForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kConfirmNewGameFormName);				
			} else 
			if(formID == kConfirmExitGameFormNameID)
			{
				
				String fileName = new String("/UserInterface/confirm_exit_game_wide.pna");
				mCurrentBackgroundForm = new ConfirmExitGameForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kConfirmExitGameFormName);				
			} else 
			if(formID == kHOMSplashFormNameID)
			{
				
				String fileName = new String("/UserInterface/hom_splash.pna");
				mCurrentBackgroundForm = new HOMSplashForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kHOMSplashFormName);				
			} else
			if(formID == kConfirmQuitGameFormNameID)
			{
				
				String fileName = new String("/UserInterface/confirm_quit_game_wide.pna");
				mCurrentBackgroundForm = new ConfirmQuitGameForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kConfirmQuitGameFormName);				
			} else
			if(formID == kNewOrResumeGameFormNameID)
			{
				String fileName = new String("/UserInterface/new_or_resume_game.pna");
				mCurrentBackgroundForm = new NewOrResumeGameForm();
				mCurrentBackgroundForm.initFromFile(fileName, mView, this, kNewOrResumeGameFormName);				
			}
			
			
			
			// Set only after the chosen branch finishes, so an exception thrown inside it leaves
			// result null.
			result = mCurrentBackgroundForm;
			
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The tint changes here rather than in updateWithElapsedTime, so its fade follows render
	 * calls. For example, at opacity 0.9 with elapsedTime 0.05 it becomes 0.9 + 0.15 = 1.05, which
	 * is clamped to 1.0.
	 */
	public void renderWithElapsedTime(Graphics g, float elapsedTime)
	{
		// Drawn first so that a popup rendered afterwards appears on top of it.
		if(mActiveBackgroundFormName != null && mCurrentBackgroundForm != null)
		{
			mCurrentBackgroundForm.renderWithElapsedTime(g, elapsedTime);
		}

		if(mActivePopupFormName != null)
		{
			mScreenTintOpacity += elapsedTime * kScreenTintFadeSpeed;
			mScreenTintOpacity = Math.min(mScreenTintOpacity, 1.0f);

			if(mCurrentPopUpform != null)
			{
				mCurrentPopUpform.renderWithElapsedTime(g, elapsedTime);
			}
		} else
		{
			// With no popup the tint fades back and is clamped so it never goes below 0.
			mScreenTintOpacity -= elapsedTime * kScreenTintFadeSpeed;
			mScreenTintOpacity = Math.max(mScreenTintOpacity, 0.0f);
		}
	}

	/**
	 * Unlike loadFormWithName, this has a branch for the null ID. The set-volume ID gets a target
	 * name here, but loadFormWithName builds no form for it. An unknown ID keeps the previous
	 * target name while its load still closes the current form.
	 */
	public Form switchToBackgroundFormWithName(int formID) {
		
		if(formID == kBootstrapFormNameID)
		{
			mTargetBackgroundFormName = kBootstrapFormName;
		} else
		if(formID == kCreditsFormNameID)
		{			
			mTargetBackgroundFormName = kCreditsFormName;
		} else 		
		if(formID == kGameHudExtendedFormNameID)
		{			
			mTargetBackgroundFormName = kGameHudExtendedFormName;
		} else 
		if(formID == kGameHudFormNameID)
		{			
			mTargetBackgroundFormName = kGameHudFormName;
		} else
		if(formID == kHelpForm01NameID)
		{			
			mTargetBackgroundFormName = kHelpForm01Name;
		} else
		if(formID == kHelpForm02NameID)
		{
			mTargetBackgroundFormName = kHelpForm02Name;
		} else
		if(formID == kHelpForm03NameID)
		{			
			mTargetBackgroundFormName = kHelpForm03Name;
		} else
		if(formID == kHelpForm04NameID)
		{			
			mTargetBackgroundFormName = kHelpForm04Name;
		} else
		if(formID == kHelpForm05NameID)
		{
			mTargetBackgroundFormName = kHelpForm05Name;
		} else
		if(formID == kSoundOptionsFormNameID)
		{
			mTargetBackgroundFormName = kSoundOptionsFormName;
		} else
		if(formID == kInGameOptionsFormNameID)
		{
			mTargetBackgroundFormName = kInGameOptionsFormName;
		} else
		if(formID == kLoadingFormNameID)
		{			
			mTargetBackgroundFormName = kLoadingFormName;
		} else
		if(formID == kMapSelectionFormNameID)
		{			
			mTargetBackgroundFormName = kMapSelectionFormName;
		} else
		if(formID == kNewHighScoreFormNameID)
		{			
			mTargetBackgroundFormName = kNewHighScoreFormName;
		} else
		if(formID == kScoresFormNameID)
		{
			mTargetBackgroundFormName = kScoresFormName;
		} else
		if(formID == kSetVolumeFormNameID)
		{
			mTargetBackgroundFormName = kSetVolumeFormName;
		} else
		if(formID == kTitleScreenFormNameID)
		{			
			mTargetBackgroundFormName = kTitleScreenFormName;
		} else
		if(formID == kNullFormID) 
		{
			mTargetBackgroundFormName = null;
		} else 
		if(formID == kConfirmNewGameFormNameID)
		{
			mTargetBackgroundFormName = kConfirmNewGameFormName;
		} else 
		if(formID == kConfirmExitGameFormNameID)
		{			
			mTargetBackgroundFormName = kConfirmExitGameFormName;
		} else 
		if(formID == kHOMSplashFormNameID)
		{
			mTargetBackgroundFormName = kHOMSplashFormName;
		} else
		if(formID == kConfirmQuitGameFormNameID)
		{
			mTargetBackgroundFormName = kConfirmQuitGameFormName;
		} else
		if(formID == kNewOrResumeGameFormNameID)
		{
			mTargetBackgroundFormName = kNewOrResumeGameFormName;
		}

		// The form is built immediately; its onFormOpen is deferred until updateWithElapsedTime
		// notices the new target name.
		return loadFormWithName(formID);
	}
	
	/**
	 * While a popup name is set, every touch goes to the popup only. If that popup form is null,
	 * the touch is dropped rather than passed to the background. touchDrag and touchEnd route the
	 * same way.
	 */
	public void touchStart(Point pt)
	{
		if(mActivePopupFormName != null)
		{
			// On the popup form..
			if(mCurrentPopUpform != null)
			{
				mCurrentPopUpform.touchStart(pt);
			}
		} else 
		{
			if(mCurrentBackgroundForm != null)
			{
				mCurrentBackgroundForm.touchStart(pt);
			}
		}
	}
	
	public void touchDrag(Point pt)
	{
		if(mActivePopupFormName != null)
		{
			// On the popup form..
			if(mCurrentPopUpform != null)
			{
				mCurrentPopUpform.touchDrag(pt);
			}
		} else 
		{
			if(mCurrentBackgroundForm != null)
			{
				mCurrentBackgroundForm.touchDrag(pt);
			}
		}
	}	
	
	public void touchEnd(Point pt)
	{
		if(mActivePopupFormName != null)
		{
			// On the popup form..
			if(mCurrentPopUpform != null)
			{
				mCurrentPopUpform.touchEnd(pt);
			}
		} else 
		{
			if(mCurrentBackgroundForm != null)
			{
				mCurrentBackgroundForm.touchEnd(pt);
			}
		}
	}

	public void unloadFormWithName(String formName)
	{
		
	}
	
	public void unloadHelpForms()
	{
		
	}
	
	/**
	 * Settings decides which HUD name is passed for unloading, followed by the three other in-game
	 * form names.
	 */
	public void unloadInGameForms()
	{
		// Endless and Extended modes use the extended HUD; any other mode uses the standard one.
		if(Settings.GetGameplayMode() == tGameplayMode.kGameplayMode_Extended ||
				Settings.GetGameplayMode() == tGameplayMode.kGameplayMode_Endless)
			unloadFormWithName(kGameHudExtendedFormName);
		else
			unloadFormWithName(kGameHudFormName);
		
		unloadFormWithName(kNewHighScoreFormName);
		unloadFormWithName(kInGameOptionsFormName);		
		unloadFormWithName(kSoundOptionsFormName);		
	}
	
	public void updateWithElapsedTime(float elapsedTime)
	{
		// A name change is detected by comparing strings, so switching to the form already active
		// does not call onFormOpen again. The null form has no name to switch to.
		if(mActiveBackgroundFormName != null && mTargetBackgroundFormName != null && mActiveBackgroundFormName.compareTo(mTargetBackgroundFormName) != 0)
		{
			// mCurrentBackgroundForm was already replaced by loadFormWithName, so onFormOpen
			// reaches the newly loaded form. For example, after construction the first update
			// changes the active name from "" to "bootstrap" and opens BootstrapForm.
			mActiveBackgroundFormName = mTargetBackgroundFormName;
			
			// Switch IT!
			if(mCurrentBackgroundForm != null)
				mCurrentBackgroundForm.onFormOpen();
		}		
		
		// Runs after any onFormOpen above, so a freshly switched form receives its first update
		// only after it has been opened.
		if(mActiveBackgroundFormName != null && mCurrentBackgroundForm != null)
		{
			mCurrentBackgroundForm.updateWithElapsedTime(elapsedTime);
		}
	}
}
