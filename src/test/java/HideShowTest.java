import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Hide and show: when the phone hides the game it is saved and paused; shown again, play goes on. */
public class HideShowTest {
	@Test
	public void hidingSavesAndPausesAndShowingGoesOn() {
		PlayMenus.newGame("hideshow", 0, 0);
		Phone.press(Phone.SELECT); // unpauses
		assertTrue("a wave is on", Phone.waitFor(20, () -> PlayGameTest.map().mEnemyList.size() > 0));
		Map.deleteSaveGame();

		Phone.display().setCurrent(new Alert("Call")); // the phone takes the screen
		assertTrue("saved and paused", Phone.waitFor(5, () -> Map.doesSaveGameExist()
				&& PlayGameTest.map().mGameState == tGameState.kGameState_Paused));
		assertTrue(PlayGameTest.hud().mPlaybackButton.mIsToggled);

		Phone.display().setCurrent(Fieldrunners.mCanvas);
		assertTrue("play goes on", Phone.waitFor(5, () -> PlayGameTest.map().mGameState == tGameState.kGameState_Running));
		long ticks = PlayGameTest.map().mCurrentPlayTimeTick;
		assertTrue("the clock runs", Phone.waitFor(5, () -> PlayGameTest.map().mCurrentPlayTimeTick > ticks));
	}
}
