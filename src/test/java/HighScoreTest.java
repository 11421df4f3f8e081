/*
 * Plays a fast-forwarded Crossroads Classic game to defeat after seeding two of its stored scores.
 * It then checks that the final score is slotted between them, that only the Crossroads table
 * changed, and that the scores form shown next lists that score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game end and scores: a high score lands in its own map's table, in order, and that table is shown. */
public class HighScoreTest {
	@Test
	public void aHighScoreOnCrossroadsLandsInItsTableAndItsTableIsShown() {
		PlayMenus.newGame("highscore", 1, 0); // Crossroads, Classic
		// The asserts below expect 100000 at slot 0, this game's score at slot 1 and 5 at slot 2,
		// so the lost game's score must fall between the two seeded values.
		Settings.SetHighScore("crossroads", 9, 100000);
		Settings.SetHighScore("crossroads", 1, 5);
		Phone.press(Phone.SELECT); // unpauses
		Phone.digit(0); // fast-forward
		assertTrue("the game is lost", Phone.waitFor(240, () -> PlayGameTest.map().mPlayer.mHealth == 0));
		int score = PlayGameTest.map().mPlayer.mScore;
		assertTrue(PlayMenus.ui().mActiveBackgroundFormName, Phone.waitFor(15, () -> PlayMenus.on("new_high_score")));
		assertEquals(100000, Settings.GetHighScoreAsInt("crossroads", 0));
		assertEquals(score, Settings.GetHighScoreAsInt("crossroads", 1));
		assertEquals(5, Settings.GetHighScoreAsInt("crossroads", 2));
		assertEquals(0, Settings.GetHighScoreAsInt("grasslands", 0));

		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(5, () -> PlayMenus.on("scores")));
		ScoresForm scores = (ScoresForm) PlayMenus.ui().mCurrentBackgroundForm;
		assertEquals("crossroads", scores.mMapName);
		assertEquals("" + score, scores.mScoresText[2].mString);
		assertFalse("the save goes with the high score form", Map.doesSaveGameExist());
	}
}
