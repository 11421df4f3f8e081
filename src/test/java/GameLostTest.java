import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game end and scores: a lost game that scores under the fifth stored score is no high score. */
public class GameLostTest {
	@Test
	public void aLostGameUnderTheTopFiveLeavesNoSaveAndShowsItsMapsScores() {
		PlayMenus.newGame("gamelost", 0, 0); // Grasslands, Classic
		for (int i = 1; i <= 5; i++) {
			Settings.SetHighScore("grasslands", i, 100000 * i);
		}
		Phone.press(Phone.SELECT); // unpauses
		Phone.digit(0); // fast-forward, unlocked by the title cheat
		assertTrue("the game is lost", Phone.waitFor(240, () -> PlayGameTest.map().mPlayer.mHealth == 0));
		assertTrue(PlayGameTest.map().mPlayer.mScore < 100000);
		assertTrue("the defeat text, then the scores", Phone.waitFor(15, () -> PlayMenus.on("scores")));
		assertEquals("grasslands", ((ScoresForm) PlayMenus.ui().mCurrentBackgroundForm).mMapName);
		assertFalse("no save is left", Map.doesSaveGameExist());
		for (int i = 0; i < 5; i++) {
			assertEquals(100000 * (5 - i), Settings.GetHighScoreAsInt("grasslands", i));
		}
	}
}
