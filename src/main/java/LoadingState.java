import javax.microedition.lcdui.Graphics;

public final class LoadingState extends GameState {

	/**
	 * A thread used to load the level data. Should only have a short life.
	 */
	LoadingThread loader = null;

	/**
	 * The main loading bar of the screen. It is drawn alternately with the second loading bar.
	 */
	private LoadingBar loadingBar = null;

	/**
	 * The second (alternate) loading bar.
	 */
	private LoadingBar loadingBar2 = null;

	public LoadingState() {
		super();
		GameEngine.pauseFrames = 0;
	}

	public final void init(String name, WorldScene scene, GameIds sceneId, String layerId) {
		super.init(name, scene, sceneId, layerId);
		// Get the loading bar from children, store in variables for easy access.
		for (int i = 0; i < super.children.size(); i++) {
			// Every child is cast to LoadingBar, so any other child type throws
			// ClassCastException.
			LoadingBar child = (LoadingBar)super.children.elementAt(i);
			if (child.name.compareTo("LoadingBar") == 0) {
				loadingBar = child;
				loadingBar.active = true;
			}
			if (child.name.compareTo("LoadingBar2") == 0)
			{
				loadingBar2 = child;
				loadingBar2.active = true;
			}
		}
	}
	
	public final void begin() {
	}

	public final void paint(Graphics g, float delta) {
		g.setGrayScale(255);
		// Paints one black frame per pending pauseFrames count before the background.
		if (GameEngine.pauseFrames > 0) {
			g.setColor(0);
			g.setClip(0, 0, 176, 220);
			g.fillRect(0, 0, 176, 220);
			GameEngine.pauseFrames--;
		}
		// Without background, we haven't got a chance to get a loading bar on-screen.
		if (this.background != null) {
			g.drawImage(this.background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
			// If loading bars exist, display them here.
			if (loadingBar != null) {
				// The bars alternate by frame: the first is drawn and disarms itself, the next
				// frame draws the second and re-arms the first. loadingBar2 must exist whenever
				// loadingBar does.
				if (loadingBar.active) {
					if (loadingBar.image != null) {
						loadingBar.active = false;
						g.drawImage(loadingBar.image, 88, 114, Graphics.VCENTER | Graphics.HCENTER);
					}
				} else {
					if (loadingBar2.image != null) {
						loadingBar2.active = false;
						g.drawImage(loadingBar2.image, 88, 114, Graphics.VCENTER | Graphics.HCENTER);
					}
					loadingBar.active = true;
				}
			}
		}
	}
	
	public final void update(float delta) {
		super.update(delta);
		// loader stays set while the loading thread runs, which keeps this from starting a second
		// one.
		if (loader == null) {
			if (GameSettings.session != null) {
				// Save session if there is one
				GameSettings.session.save();
			}
			loader = new LoadingThread(this, this);
		}
	}
}
