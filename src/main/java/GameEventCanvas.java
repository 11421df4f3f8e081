import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameEventCanvas extends GameCanvas {
	private Graphics screenGraphics;
	public static int transitionFrames = 0;
	private static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	static String debugLabel = null;
	public static boolean inputLocked = false;
	
	/**
	 * The event queue, used as a ring buffer of {type, value, value} entries.
	 */
	private static int[][] eventQueue;
	/**
	 * queueHead is the next slot to write and queueTail the next to read; the queue is empty when
	 * they are equal.
	 */
	private static int queueHead = 0;
	private static int queueTail = 0;

	/**
	 * Creating a new GameEventCanvas object initializes the graphics and the event queue.
	 */
	protected GameEventCanvas() {
		super(false);
		this.setFullScreenMode(true);
		screenGraphics = super.getGraphics();
		// Each of the 50 slots holds {type, value, value} and is allocated once, so queuing an
		// event allocates nothing. The array is static, so a later instance replaces it.
		eventQueue = new int[50][];
		for (int i = 0; i < eventQueue.length; i++)
			eventQueue[i] = new int[3];
	}

	public Graphics getGraphics() {
		return screenGraphics;
	}
	
	public final void drawOverlay() {
		Graphics g = screenGraphics;
		if (transitionFrames > 0) {
			g.setClip(0, 0, 176, 220);
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			g.setColor(0x00ffff00);
			Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			g.setFont(f);
			if (GameMidlet.strings != null && GameMidlet.strings[95] != null) {
				if (f.stringWidth(GameMidlet.strings[95]) >= 176)
				{
					int space = GameMidlet.strings[95].indexOf(' ', GameMidlet.strings[95].length() >> 1);
					if (space >= 0) {
						// The two halves are drawn one font height above and below the centre line
						// at 110, split at the first space at or after the middle.
						g.drawSubstring(GameMidlet.strings[95], 0, space + 1, 88, 110 - f.getHeight(), Graphics.TOP | Graphics.HCENTER);
						g.drawSubstring(GameMidlet.strings[95], space + 1, GameMidlet.strings[95].length() - space - 1, 88, 110 + f.getHeight(), Graphics.TOP | Graphics.HCENTER);
					} else
						g.drawString(GameMidlet.strings[95], 88, 110, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(GameMidlet.strings[95], 88, 110, Graphics.TOP | Graphics.HCENTER);
				}
			}
		} else if (GameMidlet.showDebug && GameEngine.frameDelta > 0) {
			// Frame rate counter - useful for debugging.
			int fps = (int)(10000 / GameEngine.frameDelta);
			g.setFont(GameEventCanvas.smallFont);
			// Collect first so the free memory figure reflects reclaimable garbage.
			System.gc();
			// fps is in tenths, e.g. frameDelta 67 ms gives 149 and the label "14:9". The
			// frameDelta > 0 check above keeps the division from failing.
			String label = "" + (fps / 10) + ":" + (fps % 10) + " " + Runtime.getRuntime().freeMemory() + " " + ((debugLabel != null) ? debugLabel : "-");
			int textWidth = GameEventCanvas.smallFont.stringWidth(label);
			int textMargin = (176 - textWidth) >> 1;
			g.setColor(0);
			g.fillRect(textMargin - 5, 220 - GameEventCanvas.smallFont.getHeight(), textWidth + 10, GameEventCanvas.smallFont.getHeight());
			g.setColor(0x00ffffff);
			g.drawString(label, textMargin, 220 - GameEventCanvas.smallFont.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
		}
		// Runs on every call, so the off-screen buffer is shown even when nothing was drawn here.
		flushGraphics();
	}

	/**
	 * Process input events that were queued.
	 */
	protected final void processEvents() {
		// Events are processed in the order they were queued.
		while (queueHead != queueTail) {
			// Process event
			switch (eventQueue[queueTail][0]) {
				case GameEventCanvas.EVENT_KEYDOWN:
					KeyInput.onKeyDown(eventQueue[queueTail][1]);
					// Key presses also go through the pointer press and release hooks so screens
					// that only handle taps react to keys; -1, -1 marks a press with no screen
					// position.
					onPointerPress(-1, -1);
					break;
				case GameEventCanvas.EVENT_KEYUP:
					KeyInput.onKeyUp(eventQueue[queueTail][2]);
					onPointerRelease(-1, -1);
					break;
				case GameEventCanvas.EVENT_POINTERPRESS:
					onPointerPress(eventQueue[queueTail][1], eventQueue[queueTail][2]);
					break;
				case GameEventCanvas.EVENT_POINTERRELEASE:
					onPointerRelease(eventQueue[queueTail][1], eventQueue[queueTail][2]);
					break;
				case GameEventCanvas.EVENT_POINTERDRAG:
					onPointerDrag(eventQueue[queueTail][1], eventQueue[queueTail][2]);
					break;
			}
			// Move to next event in queue
			if (++queueTail >= eventQueue.length)
				queueTail = 0;
		}
	}
	
	/**
	 * Translates MIDP key codes to keys we define.
	 * Returns -1 for ignored keys and for every key while input is locked.
	 * 
	 * @param code MIDP key code
	 * @return our key code
	 */
	private int mapKeyCode(int code) {
		// The lock is checked before any mapping, so every key is dropped while it is set.
		if (inputLocked)
			return -1;
		// Every accepted key maps to its own Key bit.
		if (code == Canvas.KEY_STAR)
			return Key.KEY_STAR;
		else if (code == Canvas.KEY_POUND)
			return Key.KEY_POUND;
		else if (code == Canvas.KEY_NUM0)
			return Key.KEY_0;
		else if (code == Canvas.KEY_NUM1)
			return Key.KEY_1;
		else if (code == Canvas.KEY_NUM2)
			return Key.KEY_2;
		else if (code == Canvas.KEY_NUM3)
			return Key.KEY_3;
		else if (code == Canvas.KEY_NUM4)
			return Key.KEY_4;
		else if (code == Canvas.KEY_NUM5)
			return Key.KEY_5;
		else if (code == Canvas.KEY_NUM6)
			return Key.KEY_6;
		else if (code == Canvas.KEY_NUM7)
			return Key.KEY_7;
		else if (code == Canvas.KEY_NUM8)
			return Key.KEY_8;
		else if (code == Canvas.KEY_NUM9)
			return Key.KEY_9;
		else if (code == -7)
			return Key.KEY_SOFT_RIGHT;
		else if (code == -6)
			return Key.KEY_SOFT_LEFT;
		else if (code == -10)
			return -1;
		else if (code == -8)
			return Key.KEY_CLR;
		// Game actions are consulted only for codes not matched above, so the number keys always
		// map to their digit values even where the device also gives them a direction.
		int action = getGameAction(code);
		if (action == Canvas.UP)
			return Key.KEY_UP;
		else if (action == Canvas.RIGHT)
			return Key.KEY_RIGHT;
		else if (action == Canvas.DOWN)
			return Key.KEY_DOWN;
		else if (action == Canvas.LEFT)
			return Key.KEY_LEFT;
		else if (action == Canvas.FIRE)
			return Key.KEY_SELECT;
		return -1;
	}
	
	/**
	 * Synchronized so that two callbacks never fill the same slot at once; processEvents reads on
	 * the game thread.
	 */
	protected synchronized void keyPressed(int code) {
		int cCode = mapKeyCode(code);
		if (cCode < 0)
			return;
		// If event queue is not initialized yet, discard event
		if (eventQueue == null)
			return;
		// KEYDOWN stores its code in slot 1 and KEYUP in slot 2, matching what processEvents
		// reads; the other slot keeps whatever an earlier event left there.
		eventQueue[queueHead][0] = GameEventCanvas.EVENT_KEYDOWN;
		eventQueue[queueHead][1] = cCode;
		if (++queueHead >= eventQueue.length)
			queueHead = 0;
	}
	
	protected synchronized void keyReleased(int code) {
		int cCode = mapKeyCode(code);
		if (cCode < 0)
			return;
		// If event queue is not initialized yet, discard event
		if (eventQueue == null)
			return;
		eventQueue[queueHead][0] = GameEventCanvas.EVENT_KEYUP;
		eventQueue[queueHead][2] = cCode;
		if (++queueHead >= eventQueue.length)
			queueHead = 0;
	}
	
	protected synchronized void pointerPressed(int x, int y) {
		if (inputLocked)
			return;
		// If event queue is not initialized yet, discard event
		if (eventQueue == null)
			return;
		eventQueue[queueHead][0] = GameEventCanvas.EVENT_POINTERPRESS;
		eventQueue[queueHead][1] = x;
		eventQueue[queueHead][2] = y;
		if (++queueHead >= eventQueue.length)
			queueHead = 0;
	}
	
	protected void onPointerPress(int x, int y) {
	}
	
	protected synchronized void pointerDragged(int x, int y) {
		if (inputLocked)
			return;
		// If event queue is not initialized yet, discard event
		if (eventQueue == null)
			return;
		eventQueue[queueHead][0] = GameEventCanvas.EVENT_POINTERDRAG;
		eventQueue[queueHead][1] = x;
		eventQueue[queueHead][2] = y;
		if (++queueHead >= eventQueue.length)
			queueHead = 0;
	}
	
	protected void onPointerDrag(int x, int y) {
	}

	protected synchronized void pointerReleased(int x, int y) {
		if (inputLocked)
			return;
		// If event queue is not initialized yet, discard event
		if (eventQueue == null)
			return;
		eventQueue[queueHead][0] = GameEventCanvas.EVENT_POINTERRELEASE;
		eventQueue[queueHead][1] = x;
		eventQueue[queueHead][2] = y;
		if (++queueHead >= eventQueue.length)
			queueHead = 0;
	}
	
	protected void onPointerRelease(int x, int y) {
	}
	
	// ...and event types.
	private static final int EVENT_KEYDOWN = 1;
	private static final int EVENT_KEYUP = 2;
	private static final int EVENT_POINTERPRESS = 3;
	private static final int EVENT_POINTERRELEASE = 4;
	private static final int EVENT_POINTERDRAG = 5;
}
