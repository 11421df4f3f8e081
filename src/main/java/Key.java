/**
 * Tracks key state as bitmasks: eventKeyPressed and eventKeyReleased OR bits into pending masks,
 * and process, called once per frame time, moves them into mPressed and mReleased and folds the
 * previous frame's presses into mHeld. A key pressed before frame t1 is in mPressed at t1, then in
 * mHeld from the next frame until its release is processed.
 */
public class Key {

	public static int mPressed = 0;
	public static int mHeld = 0;
	public static int mReleased = 0;

	private static int mToBePressed = 0;
	private static int mToBeReleased = 0;

	/**
	 * A repeated time makes process do nothing, so pending events wait for the next new time.
	 */
	private static long mLastTime = 0;

	public static final int KEY_0 = 0x000001;
	public static final int KEY_1 = 0x000002;
	public static final int KEY_2 = 0x000004;
	public static final int KEY_3 = 0x000008;
	public static final int KEY_4 = 0x000010;
	public static final int KEY_5 = 0x000020;
	public static final int KEY_6 = 0x000040;
	public static final int KEY_7 = 0x000080;
	public static final int KEY_8 = 0x000100;
	public static final int KEY_9 = 0x000200;
	public static final int KEY_STAR = 0x000400;
	public static final int KEY_POUND = 0x000800;

	public static final int KEY_POWER = 0x001000;
	public static final int KEY_END = 0x002000;
	public static final int KEY_SEND = 0x004000;

	public static final int KEY_CLR = 0x008000;

	public static final int KEY_UP = 0x010000;
	public static final int KEY_DOWN = 0x020000;
	public static final int KEY_LEFT = 0x040000;
	public static final int KEY_RIGHT = 0x080000;
	public static final int KEY_SELECT = 0x100000;

	public static final int KEY_SOFT_LEFT = 0x200000;
	public static final int KEY_SOFT_RIGHT = 0x400000;

	public static final int KEY_NUMBER_MASK = 0x0003FF;


	public static void
	eventKeyPressed(int key) {
		mToBePressed |= key;
	}

	public static void
	eventKeyReleased(int key) {
		mToBeReleased |= key;
	}

	public static int
	process(long time) {
		if (time != mLastTime) {
			mReleased = mToBeReleased;
			mToBeReleased = 0;

			// A key released this frame leaves mHeld even if it was pressed in the frame before.
			mHeld = (mHeld | mPressed) & ~mReleased;

			mPressed = mToBePressed;
			mToBePressed = 0;

			mLastTime = time;
		}
		return -1;
	}
}
