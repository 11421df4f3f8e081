import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Building towers on the extended HUD: Drylands in Endless mode, every tower kind fires its projectile. */
public class PlayEndlessTest {
	static void build(int key, int x, int y) {
		PlayGameTest.cursorTo(x, y);
		Phone.digit(key);
		Phone.digit(key);
		assertTrue("tower " + key + " built", Phone.waitFor(2,
				() -> PlayGameTest.map().isTowerAtTileGridIndex(PlayGameTest.tile(x, y))));
	}

	@Test
	public void everyTowerFiresOnDrylandsEndless() {
		PlayMenus.newGame("playendless", 2, 1);
		assertEquals("game_hud_extended", Fieldrunners.mCanvas.mMapScreen.mUserInterface.mActiveBackgroundFormName);
		Map map = PlayGameTest.map();
		assertEquals(3, map.mPathList.size());
		Phone.press(Phone.SELECT);

		build(6, 3, 6); // mortar
		build(4, 3, 10); // flame, beside the south-west walkers
		build(5, 5, 3); // lightning, under the north-west and north fliers
		build(2, 7, 3); // goo
		build(3, 8, 9); // missile

		// Key 0 (unlocked by the title cheat) runs the waves at double speed.
		Phone.digit(0);
		assertEquals(2, map.mPlaybackSpeed);
		Set<String> fired = new HashSet<String>();
		boolean[] slowed = { false };
		assertTrue("every projectile kind flies and goo slows: " + fired, Phone.waitFor(40, () -> {
			for (int i = 0; i < map.mProjectileList.size(); i++) {
				fired.add(map.mProjectileList.elementAt(i).mProjectileClass.mName);
			}
			for (int i = 0; i < map.mEnemyList.size(); i++) {
				slowed[0] |= map.mEnemyList.elementAt(i).mAppliedEffects == tEffectType.kEffectType_Slow;
			}
			return fired.size() == 5 && slowed[0];
		}));

		// Quit with autosave, highlight Classic in a new game's set-up, back out and resume: the
		// endless game comes back with the extended HUD whatever mode was highlighted last.
		Phone.press(Phone.RSK);
		PlayMenus.pressUntil(Phone.UP, () -> PlayMenus.on("confirm_quit_game")
				&& ((ConfirmQuitGameForm) PlayMenus.ui().mCurrentBackgroundForm).mButtonPos == 0);
		PlayMenus.pressUntil(Phone.SELECT, () -> PlayMenus.on("title_screen"));
		PlayMenus.pressUntil(Phone.SELECT, () -> PlayMenus.on("new_or_resume_game"));
		PlayMenus.pressUntil(Phone.SELECT, () -> PlayMenus.on("confirm_new_game"));
		PlayMenus.pressUntil(Phone.UP, () -> ((ConfirmNewGameForm) PlayMenus.ui().mCurrentBackgroundForm).mButtonPos == 0);
		PlayMenus.pressUntil(Phone.SELECT, () -> PlayMenus.on("map_selection"));
		PlayMenus.chooseMode((MapSelectionForm) PlayMenus.ui().mCurrentBackgroundForm, 0);
		assertEquals(0, Settings.GetGameplayMode());
		PlayMenus.pressUntil(Phone.LSK, () -> PlayMenus.on("new_or_resume_game"));
		PlayMenus.pressUntil(Phone.UP, () -> ((NewOrResumeGameForm) PlayMenus.ui().mCurrentBackgroundForm).mButtonPos == 0);
		PlayMenus.pressUntil(Phone.SELECT, () -> PlayMenus.on("game_hud") || PlayMenus.on("game_hud_extended"));
		assertEquals("game_hud_extended", PlayMenus.ui().mActiveBackgroundFormName);
		assertEquals("drylands_extended", PlayGameTest.map().mFilename);
	}
}
