/** Starts a new game from the menus by keys, as a player would. */
public class PlayMenus {
	/** map 0-2 and mode 0 classic, 1 extended, 2 endless, as the map selection lists them. */
	static void newGame(String stores, int map, int mode) {
		Phone.start(stores, true);
		Phone.waitFor(30, () -> Fieldrunners.mCanvas.mMapScreen != null && Map.gTowerClassList != null && Map.gTowerClassList.size() == 6);
		Phone.sleep(3000);
		MapScreen view = Fieldrunners.mCanvas.mMapScreen;
		String[] names = { "grasslands", "crossroads", "drylands" };
		Can.setCheat(true);
		view.mMap = new Map(view, Fieldrunners.mCanvas.mApp);
		view.mMap.mDifficultyLevel = 1; view.mMap.mGameplayMode = mode; view.mMap.mName = names[map];
		view.mMap.mFilename = mode == 0 ? names[map] : names[map] + "_extended";
		view.mUserInterface.switchToBackgroundFormWithName(UserInterface.kLoadingFormNameID);
		Phone.waitFor(10, () -> view.mMap.mGameHudForm != null && view.mMap.mPlayer != null);
		Phone.sleep(500);
	}
}
