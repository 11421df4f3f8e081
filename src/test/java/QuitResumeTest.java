import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quit with autosave, then resume brings the same game back. */
public class QuitResumeTest {
	static Map map() {
		return PlayGameTest.map();
	}

	/** What a player would see of the game: map, mode, towers with their levels, money, score, health, wave. */
	static String state() {
		Map map = map();
		StringBuffer towers = new StringBuffer();
		for (int i = 0; i < map.mTowerList.size(); i++) {
			Tower tower = map.mTowerList.elementAt(i);
			towers.append(" " + tower.mTileGridIndex + ":" + tower.mTowerClass.mID + "@" + tower.mTechLevelIndex
					+ " sells for " + map.getTowerSellCostAtTileGridIndex(tower.mTileGridIndex));
		}
		for (int i = 0; i < map.mEnemyList.size(); i++) {
			Enemy enemy = map.mEnemyList.elementAt(i);
			towers.append(" enemy " + enemy.mHealth + " at " + enemy.mX + "," + enemy.mY);
		}
		return map.mName + " " + map.mFilename + " mode " + map.mGameplayMode + " difficulty " + map.mDifficultyLevel
				+ " money " + map.mPlayer.mResources + " score " + map.mPlayer.mScore + " health "
				+ map.mPlayer.mHealth + " wave " + map.mUnboundedWaveIndex + " enemies " + map.mEnemyList.size() + " spawns " + map.mNumSpawnsRemaining + " countdown " + map.mGameCountdownTimer + " hud "
				+ PlayMenus.ui().mActiveBackgroundFormName + " towers" + towers;
	}

	@Test
	public void quitKeepsTheSaveAndResumeRestoresIt() throws Exception {
		PlayMenus.newGame("quitresume", 1, 1); // Crossroads, Endless
		Phone.press(Phone.SELECT); // unpauses
		PlayGameTest.cursorTo(3, 3);
		Phone.digit(1);
		Phone.digit(1);
		Phone.digit(9);
		PlayGameTest.cursorTo(5, 3);
		Phone.digit(2);
		Phone.digit(2);
		assertTrue("a wave is on", Phone.waitFor(20, () -> map().mEnemyList.size() > 0));
		Phone.press(Phone.LSK); // pause, so that nothing moves between the quit and the look
		String before = state();
		assertTrue(before, before.contains("@1") && map().mTowerList.size() == 2);

		// Quit: RSK, then Back goes on with the same game.
		Phone.press(Phone.RSK);
		assertTrue(Phone.waitFor(5, () -> PlayMenus.on("confirm_quit_game")));
		assertTrue("autosaved", Map.doesSaveGameExist());
		Phone.press(Phone.SELECT); // Back is the default
		assertTrue(Phone.waitFor(10, () -> PlayMenus.on("game_hud_extended") && map().mPlayer != null));
		assertEquals(before, state());

		// Forward goes to the title and keeps the save.
		Phone.press(Phone.RSK);
		assertTrue(Phone.waitFor(5, () -> PlayMenus.on("confirm_quit_game")));
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(5, () -> PlayMenus.on("title_screen")));
		assertTrue("the save is kept", Map.doesSaveGameExist());

		// Resume: Title > Play > Resume.
		PlayMenus.pressUntil(Phone.SELECT, () -> PlayMenus.on("new_or_resume_game"));
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(10, () -> PlayMenus.on("game_hud_extended") && map().mPlayer != null));
		Phone.sleep(300);
		assertEquals(before, state());
		assertFalse("resumed enemies walk on", map().mEnemyList.size() == 0);

		// A save store left empty, as by a save that failed, reads as no game instead of failing.
		GameState.deleteFile(Map.kSaveGameFilename);
		javax.microedition.rms.RecordStore.openRecordStore(Map.kSaveGameFilename, true).closeRecordStore();
		Map empty = new Map(Fieldrunners.mCanvas.mMapScreen, Fieldrunners.mCanvas.mApp);
		empty.setMapNameFromSaveFile();
		assertTrue(empty.restoreGameState());
	}
}
