/** Reaches the menus by keys and reads the form the game shows. */
public class Menus {
	/**
	 * Starts the MIDlet and skips the logos with CLR. Keys are latched once a frame, and the frame
	 * that builds the menus is long: a key pressed then stays latched and joins the next one, so
	 * one more CLR takes it once the first menu shows.
	 */
	static void start(String stores, boolean wipe) {
		Phone.start(stores, wipe);
		Phone.waitFor(10, () -> Fieldrunners.mCanvas.mLogoViewer != null);
		LogoScreen logos = Fieldrunners.mCanvas.mLogoViewer;
		while (!logos.mFinished) {
			Phone.press(Phone.CLR);
		}
		Phone.waitFor(10, () -> !(form() instanceof BootstrapForm));
		Phone.press(Phone.CLR);
	}

	static Form form() {
		return Fieldrunners.mCanvas.mMapScreen.mUserInterface.mCurrentBackgroundForm;
	}

	/**
	 * Waits until the game shows, and has opened, a form of the class, then for the next frame: a
	 * key pressed during the frame that built the form would join the key after it.
	 */
	static boolean shows(Class<?> c) {
		boolean shown = Phone.waitFor(5, () -> c.isInstance(form())
				&& Fieldrunners.mCanvas.mMapScreen.mUserInterface.mActiveBackgroundFormName.equals(form().mFormName));
		long frame = Fieldrunners.mCanvas.mElapsedTime;
		return shown && Phone.waitFor(5, () -> Fieldrunners.mCanvas.mElapsedTime != frame);
	}
}
