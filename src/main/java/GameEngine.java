import javax.microedition.lcdui.Graphics;

public final class GameEngine extends GameEventCanvas implements Runnable {

	/**
	 * Sum of all frame deltas measured so far.
	 */
	private long totalFrameTime = 0L;

	/**
	 * The delta (difference in milliseconds) between the last two frames. Note that this is static, so that objects
	 * in the game do not require a reference to the engine. 
	 */
	public static long frameDelta = 0L;
	private long frameCount = 0L;
	private long frameStart = 0L;
	private long lastFrameTime = -1L;
	
	/**
	 * The user interface thread associated with this engine.
	 */
	private Thread gameThread = null;
	
	/**
	 * Our representation of the screen / UI.
	 */
	private Graphics canvasGraphics = null;
	
	/**
	 * The input receiver that is supposed to get tap events / paint events.
	 */
	private InputReceiver activeScreen = null;

	/**
	 * The splash screen that is activated on game startup.
	 */
	private SplashScreen splashScreen = null;
	
	/**
	 * The current scene used by the renderer.
	 */
	private WorldScene currentScene = null;
	
	/**
	 * The MIDlet instance for which we are running.
	 */
	GameMidlet myApp = null;
	
	/**
	 * If set to true, the engine main loop ends, the exit URL (if any) is requested
	 * and the MIDlet is destroyed.
	 */
	public static boolean quitRequested = false;
	
	/**
	 * The point on screen that was most recently tapped.
	 */
	private IntPoint touchPoint = null;
	
	/**
	 * Game state variable - if true, the game is paused.
	 */
	private boolean paused = false;

	/**
	 * Controls the main loop of the engine. Set to false to terminate.
	 */
	public static boolean running = true;
	
	public static int pauseFrames = 0;
	
	boolean firstScene = true;

	protected GameEngine(boolean restoreGame, boolean skipAlgae, GameMidlet instance) {

		// Store reference to application instance
		myApp = instance;
		
		// Initialize touch point object
		touchPoint = new IntPoint(0, 0);
		
		// Engine initialization - read options we need from .jad
		String optString = (String) myApp.getAppProperty("MW-Cleanup-Threshold");
		if (optString != null) {
			// A threshold of zero or less is stored as -1; the loop only collects when it is above
			// zero. A non-numeric value throws NumberFormatException out of the constructor.
			GameSettings.cleanupThreshold = Long.parseLong(optString);
			// Disable GC
			if (GameSettings.cleanupThreshold <= 0)
				GameSettings.cleanupThreshold = -1;
		}

		// Get version
		GameSettings.setVersion((String) myApp.getAppProperty("MIDlet-Version"));

		// Get application name
		GameSettings.setName((String) myApp.getAppProperty("MIDlet-Name"));

		// Get text width parameter
		optString = (String) myApp.getAppProperty("MW-Help-Text-Width");
		if (null != optString) {
			// A non-numeric value throws NumberFormatException; values of zero or less keep the
			// default width.
			final int w = Integer.parseInt(optString);
			if (w > 0)
				GameSettings.helpTextWidth = w;
		}
		
		// Get cheat parameter
		optString = (String) myApp.getAppProperty("MW-Cheat");
		if (null != optString) {
			// Only the exact value "on" enables the three flags; any other value clears them, and
			// a missing property leaves them unchanged.
			GameSettings.cheat1 = (optString.compareTo("on") == 0);
			GameSettings.cheat2 = (optString.compareTo("on") == 0);
			GameSettings.cheat3 = (optString.compareTo("on") == 0);
		}
		
		// Get show heap parameter
		optString = (String) myApp.getAppProperty("MW-Show-Heap");
		if (null != optString) {
			GameSettings.showHeap = (optString.compareTo("true") == 0);
		}

		// Read show debug parameter; its value is not used
		optString = (String) myApp.getAppProperty("MW-Show-Debug");
		if (null != optString) {
			optString.compareTo("true");
		}
		
		// Initialize the game session.
		GameSettings.session = new GameSession();
		GameSettings.session.init(0, 4);
		
		// Make the canvas fullscreen
		this.setFullScreenMode(true);

		// Create our splash screen
        splashScreen = new SplashScreen();
        splashScreen.addImage(
        	"/hom_splash.png",
    		3, 0);
        splashScreen.addImage(
            	"/FieldrunnersSplash.png",
        		3, 0);
        splashScreen.addImage(
            	"/SplashMW.png",
        		3, -1);
        splashScreen.addImage(
        		"/SplashMW.png",
        		0, -1);

        // Set the splash screen to be the current screen
        activeScreen = splashScreen;
        
		// Start the engine
		gameThread = new Thread(this);
		// Started last, so every field above is set before run begins.
		gameThread.start();
	}
	
	/**
	 * Stops the engine for a moment.
	 */
	public final void pauseGame() {
		// pauseFrames 5 makes LoadingState paint five black frames. The session is saved first,
		// taking a free slot if it has none yet.
		pauseFrames = 5;
		paused = true;
		if (GameSettings.session != null) {
			// If session is not saved yet to a slot, find a slot
			if (GameSettings.session.savedSlot == -1)
				GameSettings.session.savedSlot = GameSettings.session.findSlot();

			GameSettings.session.save();
		}
		if (currentScene != null && currentScene.level != null) {
			if (currentScene.level.hud != null) {
				currentScene.level.hud.showText(GameMidlet.strings[18], 0.0f, true);
				currentScene.level.hud.overlay.shown = true;
			}
			currentScene.level.reset();
			currentScene.level.resume();
		}
	}
	
	/**
	 * Clears paused even when there is no saved slot; otherwise it arms the countdown that the
	 * loop runs down to restore the session.
	 */
	public final void resumeGame() {
		if (paused) {
			paused = false;
			if (GameSettings.session == null || GameSettings.session.savedSlot < 0)
				return; // Fail quietly
			GameSettings.session.timerActive = true;
			GameSettings.session.timer = 5;
		}
		// Do nothing if not resuming
	}

	protected final void hideNotify() {
		pauseGame();
	}

	protected final void showNotify() {
		resumeGame();
	}
	
	/**
	 * Register a pointer press / touch event for input handling.
	 */
	@Override
	protected final void onPointerPress(int x, int y) {
		this.touchPoint.x = x;
		this.touchPoint.y = y;
		// Passes the accumulated frame time in milliseconds, not a key code.
		KeyInput.onKeyDown(totalFrameTime);
		if (activeScreen != null) {
			activeScreen.onPointerPress(x, y);
		}
	}
	
	/**
	 * Register a pointer drag event for input handling.
	 */
	@Override
	protected final void onPointerDrag(int x, int y) {
		this.touchPoint.x = x;
		this.touchPoint.y = y;
		if (activeScreen != null) {
			activeScreen.onPointerDrag(x, y);
		}
	}
	
	/**
	 * Register a pointer release event for input handling.
	 */
	@Override
	protected final void onPointerRelease(int x, int y) {
		this.touchPoint.x = x;
		this.touchPoint.y = y;
		KeyInput.onKeyDown(totalFrameTime);
		if (activeScreen != null) {
			activeScreen.onPointerRelease(x, y);
		}
	}

	/**
	 * Sleep for a certain number of milliseconds.
	 * 
	 * @param ms Number of milliseconds to sleep
	 */
	public static final void sleep(int ms) {
		// Let the thread sleep a moment
		try {
			// Interruption is ignored, so the sleep may end early.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
		return;
	}
	
	/**
	 * Time of last update in milliseconds. Zero means unknown.
	 */
	public static long lastTickTime = 0L;

	/**
	 * Used as temporary variable for calculating passed frame times.
	 */
	private long frameTime;

	/**
	 * Runs the engine.
	 */
	public final void run() {
		
		try {
	
			long now = 0L;
			this.lastFrameTime = System.currentTimeMillis();
			while (running && !quitRequested) {
				// While paused the loop polls every 100 ms and keeps lastTickTime current, so the
				// gap check does not fire on the first frame after resuming.
				if (this.paused) {
					// Reset this variable so the game doesn't recover all the
					// elapsed pause time at once.
					lastTickTime = System.currentTimeMillis();
					GameEngine.sleep(100);
					continue;
				}

				long loopStart = System.currentTimeMillis();
				// If the last tick was too long ago (e.g. the application was suspended),
				// save the session and schedule a restore.
				if (GameEngine.lastTickTime != 0L) {
					// Always true here, since a paused loop continues before reaching this point.
					if (!paused) {
						final long maxTimeElapse = 2000L;
						long timeElapsed = System.currentTimeMillis() - GameEngine.lastTickTime;
						// A gap over 2000 ms between frames (e.g. the MIDlet was suspended) saves
						// the session and arms the 5-frame restore countdown.
						if (timeElapsed > maxTimeElapse) {
							pauseGame();
							resumeGame();
						}
					}
				}
				GameEngine.lastTickTime = System.currentTimeMillis();
				this.frameStart = System.currentTimeMillis();
	
				// Do needed work
				if (lastFrameTime != -1) {
					frameDelta = (frameStart - lastFrameTime);
					totalFrameTime += frameDelta;
					frameCount++;
				}
	
				if (this.canvasGraphics == null) {
					this.canvasGraphics = getGraphics();
					// Clear background
					this.canvasGraphics.setColor(0, 0, 0); // Black
					this.canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
				}
				Graphics g = this.canvasGraphics;
	
				// Event processing
				processEvents();
	
				// Rendering
				if (splashScreen != null) {
					// Splash screen still in progress. Check if we're done yet.
					if (!splashScreen.isDone()) {
						// The returned value is kept after the splash is gone, so the branches
						// after drawOverlay go on acting on its last value.
						sceneState = splashScreen.paint(g, frameDelta);
					} else {
						// The scene becomes the active screen on the next cycle; activeScreen is
						// null if no scene exists yet.
						splashScreen = null; // Makes way for scene next cycle
						System.gc();
						this.activeScreen = currentScene;
					}
				} else if (currentScene != null) {
					currentScene.paint(g, frameDelta);
				}
				// The decrement runs only when a scene exists, and the reset, menu load and save
				// happen once, on the frame the count reaches zero.
				if (GameEngine.transitionFrames > 0 && currentScene != null && --GameEngine.transitionFrames == 0) {
					GameMidlet.resetState();
					if (WorldScene.resumed) {
						WorldScene.resumed = false;
					} else {
						currentScene.stateManager.load(GameIds.MAIN_MENU);
						currentScene.stateManager.show(GameIds.GAME_VIEW);
					}
					SaveStore.write(GameMidlet.saveName);
				}
				drawOverlay();
	
				// State changes requested by the splash screen are handled at the end of the loop.
				if (sceneState == 1) {
					if (SaveStore.exists()) {
						GameMidlet.saveName = SaveStore.load();
						firstScene = false;
					}
					GameMidlet.resetState();
					currentScene = new WorldScene(this);
				} else if (sceneState > 1 && sceneState < 4) {
					currentScene.update();
				} else {
					if (GameSettings.session != null)
					{
						// Decrement timer for game session if that is active,
						// load savegame on timeout.
						if (GameSettings.session.timerActive) {
							// The timer counts frames, so a timer of 5 restores the saved slot
							// about 5 frames (about 335 ms) after resuming.
							GameSettings.session.timer--;
							if (GameSettings.session.timer <= 0) {
								GameSettings.session.timerActive = false;
								GameSettings.session.restore(GameSettings.session.savedSlot);
								GameSettings.session.savedSlot = -1;
							}
						}
						GameSettings.session.update();
					}
				}

				// Limit the frame rate: sleep if the frame finished early, otherwise yield.
				this.frameTime = System.currentTimeMillis() - loopStart;
				// The frame budget is 67 ms, about 15 fps: a frame that took 20 ms waits 47 ms.
				// Waiting on this object lets a notify on it end the wait early.
				if (this.frameTime < 67L) {
					synchronized (this) {
						try { wait(67L - this.frameTime); } catch (Exception e) { }
					}
				} else {
					try { Thread.yield(); } catch (Exception e) { }
				}

				// Perform cleanup operations
				if (GameSettings.cleanupThreshold > 0) {
					now = System.currentTimeMillis();
					if (now > GameSettings.cleanupThreshold) {
						System.gc();
					}
				}
				
				// Update tick counter
				this.lastFrameTime = this.frameStart;
			}
			
			// Save session if there is one
			if (GameSettings.session != null)
			{
				// Saved on every normal exit from the loop, before the MIDlet is destroyed.
				GameSettings.session.save();
			}

			// Close the game.
			if (quitRequested) { 
				if (GameMidlet.exitUrl != null) {
					try {
						// A failed platform request is ignored so that destroyApp still runs.
						GameMidlet.instance.platformRequest(GameMidlet.exitUrl);
					} catch (Exception e) {
					}
				}
				gameThread = null;
			}
			myApp.destroyApp(true);
			
		} catch (Throwable t) {
			// Any Throwable ends the thread after logging, and destroyApp is not called in that
			// case.
			System.out.println("run: " + t.toString());
			t.printStackTrace();
		}

	}
		
	/**
	 * The state reported by the splash screen. 1 creates the scene, 2 and 3 update it.
	 */
	private static int sceneState = 0;

	private static boolean loadFlag = false;

}
