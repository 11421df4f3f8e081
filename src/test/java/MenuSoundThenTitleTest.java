/*
 * Restarts on the store folder that MenuSoundTest left, without wiping it, and checks that the
 * stored sound setting and the title theme come back. Map selection refuses a locked map and a
 * locked mode until the three-key cheat unlocks everything, and the scores form pages through each
 * map's table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Runs after MenuSoundTest (alphabetical order) on its stores: the kept sound choice, the title menu, new game set-up and scores. */
public class MenuSoundThenTitleTest {
	/**
	 * Goes Title, then New or Resume, then Map selection; Resume stays disabled because no save
	 * exists in this store folder.
	 */
	static MapSelectionForm mapSelection() {
		Phone.press(Phone.SELECT);
		assertTrue("new or resume", Menus.shows(NewOrResumeGameForm.class));
		assertTrue("no save, no resume", ((NewOrResumeGameForm) Menus.form()).mResumeButton.mIsDisabled);
		Phone.press(Phone.SELECT);
		assertTrue("map selection", Menus.shows(MapSelectionForm.class));
		return (MapSelectionForm) Menus.form();
	}

	@Test
	public void nextStartGoesToTheTitleWithTheStoredSoundThenSetUpAGameAndScores() {
		// Passing false keeps MenuSoundTest's stores, so the first-run sound form is skipped.
		Menus.start("menusound", false);
		assertTrue("straight to the title", Menus.form() instanceof TitleScreenForm);
		assertTrue("sound on as stored", SoundPlayer.gSoundEnabled);
		assertTrue("theme", Phone.waitFor(3, () -> MenuSoundTest.theme().getState() == javax.microedition.media.Player.STARTED));

		// Locked: Crossroads shows the padlock and SELECT stays; Extended on Grasslands can't start.
		MapSelectionForm maps = mapSelection();
		assertTrue(maps.mPadlockIcon.mIsHidden);
		Phone.press(Phone.DOWN);
		assertEquals(1, maps.mSelectedMapIndex);
		assertFalse("padlock on a locked map", maps.mPadlockIcon.mIsHidden);
		Phone.press(Phone.SELECT);
		assertEquals(maps.kSelectMapId, maps.mSelectPhase);
		// Back on Grasslands, two SELECTs step through the difficulty phase to the game-mode
		// phase.
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		assertEquals(maps.kSelectGameModeId, maps.mSelectPhase);
		// DOWN highlights Extended, which Settings records as mode 2 even while it is locked.
		Phone.press(Phone.DOWN);
		assertEquals(2, Settings.GetGameplayMode());
		Phone.press(Phone.SELECT);
		assertTrue("a locked mode does not start", Menus.form() == maps);
		// Four LSK presses are needed to back out from the mode phase to the title.
		Phone.press(Phone.LSK, 4);
		assertTrue("LSK steps back to the title", Menus.shows(TitleScreenForm.class));

		// Key 1 three times unlocks every map and mode.
		for (int i = 0; i < 3; i++) {
			Phone.digit(1);
		}
		assertTrue(Can.UNLOCK_ALL_FEATURES);
		maps = mapSelection();
		Phone.press(Phone.DOWN);
		assertTrue("unlocked", maps.mPadlockIcon.mIsHidden);
		Phone.press(Phone.SELECT);
		assertEquals(maps.kSelectDifficultyId, maps.mSelectPhase);
		Phone.press(Phone.DOWN);
		assertEquals(2, Settings.GetDifficultyLevel());
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, maps.mGameplayMode);
		Phone.press(Phone.LSK, 4);
		assertTrue("title", Menus.shows(TitleScreenForm.class));

		// Scores: a table for each map, RIGHT and LEFT page, LEFT from Grasslands goes back.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertTrue("scores", Menus.shows(ScoresForm.class));
		ScoresForm scores = (ScoresForm) Menus.form();
		assertTrue("rows", scores.mScoresText[0] != null);
		// Two RIGHTs page from Grasslands through Crossroads to Drylands; three LEFTs return to
		// Grasslands and one step further, out to the title.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals("DRYLANDS", scores.mTitle);
		assertEquals("drylands", scores.mMapName);
		Phone.press(Phone.LEFT, 3);
		assertTrue("back to the title", Menus.shows(TitleScreenForm.class));
	}
}
