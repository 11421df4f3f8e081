import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game end: the last wave of a Classic game survived is a win that unlocks Endless and Extended. */
public class GameWonTest {
	@Test
	public void winningGrasslandsShowsVictoryAndUnlocksTheOtherModes() {
		PlayMenus.newGame("gamewon", 0, 0); // Grasslands, Classic
		Can.setCheat(false); // the menus' cheat is off again, so the stored unlocks show
		assertFalse(Settings.IsGameplayModeUnlocked(1, "grasslands"));
		Phone.press(Phone.SELECT); // unpauses
		for (int x = 2; x <= 9; x++) {
			for (int y = 5; y <= 7; y += 2) {
				PlayGameTest.cursorTo(x, y);
				Phone.digit(1);
				Phone.digit(1);
			}
		}
		assertEquals(16, PlayGameTest.map().mTowerList.size());
		PlayGameTest.cursorTo(5, 3);
		Phone.digit(5); // a lightning tower costs more than is left
		Phone.digit(5);
		assertEquals("unaffordable, refused", 16, PlayGameTest.map().mTowerList.size());
		assertTrue("the last wave ends", Phone.waitFor(240,
				() -> PlayGameTest.map().mIsCompleted && PlayGameTest.hud().mEndGameTextOverlay != null));
		assertTrue(PlayGameTest.map().mPlayer.mHealth > 0);
		assertSame(PlayGameTest.hud().mVictoryTextOverlay, PlayGameTest.hud().mEndGameTextOverlay);
		// The stores are read once the game has written them: MicroEmulator's file stores take one
		// thread at a time.
		assertTrue("a first score is a high score", Phone.waitFor(15, () -> PlayMenus.on("new_high_score")));
		assertTrue("Endless unlocked", Settings.IsGameplayModeUnlocked(1, "grasslands"));
		assertTrue("Extended unlocked", Settings.IsGameplayModeUnlocked(2, "grasslands"));
		assertEquals(PlayGameTest.map().mPlayer.mScore, Settings.GetHighScoreAsInt("grasslands", 0));
	}
}
