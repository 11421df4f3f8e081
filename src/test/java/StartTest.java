/*
 * Starts the app the way a phone would and follows it from launch to the menus: the canvas becomes
 * current with a running thread, the logo viewer shows five logos, the backlight goes to full, a
 * key skips a logo and the map screen appears once the logos finish.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void midletShowsItsCanvasAndPlaysTheLogos() {
		Phone.start("start", true);
		assertTrue("canvas current", Phone.waitFor(10, () -> Phone.display().getCurrent() == Fieldrunners.mCanvas
				&& Fieldrunners.mCanvas.mThread != null && Fieldrunners.mCanvas.mThread.isAlive()));
		assertSame(Fieldrunners.mCanvas.mLogoViewer, Fieldrunners.mCanvas.mCurrentScreen);
		assertEquals(5, Fieldrunners.mCanvas.mLogoViewer.mFilenames.size());
		// The stub keeps only the last level passed to setLights, so 100 means the game asked for
		// full backlight.
		assertTrue("the backlight is kept on", Phone.waitFor(2, () -> com.nokia.mid.ui.DeviceControl.sLevel == 100));

		// Any key skips a logo; the loading bar follows the last one, then the menus start.
		LogoScreen logos = Fieldrunners.mCanvas.mLogoViewer;
		Phone.press(Phone.SELECT);
		// Checks for at least 1 rather than exactly 1, since later logos may already have advanced
		// before the poll sees the index.
		assertTrue("a key skips the first logo", Phone.waitFor(2, () -> logos.mCurrentIndex >= 1));
		assertTrue("the logos end", Phone.waitFor(15, () -> logos.mFinished));
		assertTrue("the menus start", Phone.waitFor(10, () -> Fieldrunners.mCanvas.mMapScreen != null));

		// The null form leaves nothing to open or update.
		UserInterface ui = new UserInterface(Fieldrunners.mCanvas.mMapScreen);
		ui.switchToBackgroundFormWithName(UserInterface.kNullFormID);
		ui.updateWithElapsedTime(0.1f);
		assertNull(ui.mCurrentBackgroundForm);
	}
}
