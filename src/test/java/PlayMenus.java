/** Starts a new game from the title by keys, as a player would, with every map and mode unlocked. */
public class PlayMenus {
	static UserInterface ui() {
		return Fieldrunners.mCanvas.mMapScreen.mUserInterface;
	}

	static boolean on(String form) {
		return form.equals(ui().mActiveBackgroundFormName);
	}

	/** Presses the key until the condition holds, at most ten times. */
	static void pressUntil(int key, Phone.Condition condition) {
		for (int i = 0; i < 10 && !Phone.waitFor(0.3, condition); i++) {
			Phone.press(key);
		}
	}

	/** Takes the highlighted map and difficulty, then highlights the mode. */
	static void chooseMode(MapSelectionForm form, int mode) {
		int phase = form.mSelectPhase;
		pressUntil(Phone.SELECT, () -> form.mSelectPhase != phase);
		int difficulty = form.mSelectPhase;
		pressUntil(Phone.SELECT, () -> form.mSelectPhase != difficulty);
		pressUntil(Phone.DOWN, () -> form.mGameplayMode == mode);
	}

	/** map 0-2 (Grasslands, Crossroads, Drylands); mode 0 classic, 1 endless, 2 extended. */
	static void newGame(String stores, int map, int mode) {
		Menus.start(stores, true);
		pressUntil(Phone.SELECT, () -> on("title_screen"));
		for (int i = 0; i < 3; i++) {
			Phone.digit(1); // unlocks every map and mode
		}
		pressUntil(Phone.SELECT, () -> on("new_or_resume_game"));
		pressUntil(Phone.SELECT, () -> on("map_selection"));
		MapSelectionForm form = (MapSelectionForm) ui().mCurrentBackgroundForm;
		pressUntil(Phone.DOWN, () -> form.mSelectedMapIndex == map);
		chooseMode(form, mode);
		Phone.press(Phone.SELECT); // Start
		Phone.waitFor(15, () -> (on("game_hud") || on("game_hud_extended")) && PlayGameTest.map().mPlayer != null);
		Phone.sleep(300);
	}
}
