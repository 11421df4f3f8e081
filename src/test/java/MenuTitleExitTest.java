import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit: the fourth title button asks to exit; Back returns, Forward shows the splash and ends. */
public class MenuTitleExitTest {
	@Test
	public void exitAsksThenShowsTheSplashAndEndsTheMidlet() {
		Menus.start("menuexit", true);
		Phone.press(Phone.RSK);
		for (int round = 0; round < 2; round++) {
			assertTrue("title", Menus.shows(TitleScreenForm.class));
			Phone.press(Phone.LEFT); // wraps from Play to the fourth button
			Phone.press(Phone.SELECT);
			assertTrue("confirm exit", Menus.shows(ConfirmExitGameForm.class));
			if (round == 0) {
				Phone.press(Phone.DOWN); // Back, to the title
			}
			Phone.press(Phone.SELECT);
		}
		assertTrue("closing splash", Menus.shows(HOMSplashForm.class));
		Phone.digit(0);
		assertTrue("the MIDlet ends", Phone.waitFor(3, () -> Fieldrunners.mCanvas == null));
		assertNull(Fieldrunners.mDisplay);
	}
}
