import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, headless, inside the test's JVM, and presses its keys
 * as a player would. The system class loader loads the MIDlet, so a test reads the game's own
 * statics. Record stores are files under target/rms/NAME, so a second start sees the first one's.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LSK = -6, RSK = -7, CLR = -8;

	/** Starts the MIDlet with the record stores of the named folder; wipe empties it first. */
	public static void start(String stores, boolean wipe) {
		File home = new File("target/rms/" + stores);
		if (wipe) {
			delete(home);
		}
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", "src/main/jad/Fieldrunners.jad", "Fieldrunners" });
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		f.delete();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Holds the key for 150 ms and leaves as long before the next, and at least until the next
	 * frame: the game takes one key event a frame and keeps a second one queued until a later event.
	 */
	public static void press(int keyCode) {
		FieldrunnersCanvas canvas = Fieldrunners.mCanvas;
		display().keyPressed(keyCode);
		sleep(150);
		display().keyReleased(keyCode);
		long frame = canvas.mElapsedTime;
		sleep(150);
		waitFor(2, () -> canvas.mElapsedTime != frame);
	}

	/** Presses the key the given number of times. */
	public static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** A digit key, 0 to 9. */
	public static void digit(int n) {
		press('0' + n);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to the given seconds for the condition; false when it never held. */
	public static boolean waitFor(double seconds, Condition condition) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (true) {
			try {
				if (condition.holds()) {
					return true;
				}
			} catch (Exception e) {
				// Not yet there: the game builds its screens on its own thread.
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(50);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
