final class LoadingThread implements Runnable {
	
	private LoadingState state = null;
	
	private final LoadingState owner;

	public LoadingThread(LoadingState owner, LoadingState state) {
		this.owner = owner;
		this.state = state;
		new Thread(this).start();
	}
	
	/**
	 * Actually load the level. This is designed to be a thread,
	 * so that while the level is being loaded on one thread, the
	 * GUI thread is unlocked to display updates of loading progress.
	 */
	public final void run() {
		// Runs outside the try, so an exception here ends the thread without clearing
		// owner.loader.
		this.owner.scene.level.load(this.owner.scene.level.levelId, state);
		
		// Reset the tick time so the loading time is not counted as elapsed game time.
		GameEngine.lastTickTime = System.currentTimeMillis();
		
		try {
			// Determine which of two loading screens to use, depending on the level mode.
			if (owner.scene.level.mode != 1 && owner.scene.level.mode != 2)
				owner.sceneLoader.load(GameIds.LOADING);
			else
				owner.sceneLoader.load(GameIds.LOADING_ALT);
			
			owner.scene.level.prepare();
			if (owner.scene.level.needsSetup)
				owner.scene.level.setupNew();
			else
				owner.scene.level.loadSaved();

			// Again, we set the tick time to ensure the level doesn't get initial large time elapses.
			GameEngine.lastTickTime = System.currentTimeMillis();
			
			owner.sceneLoader.finish();
			// Cleared only after a successful load; after an exception loader stays set and no new
			// thread is started.
			owner.loader = null;
			
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

}
