import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class InfoState extends GameState {

	/**
	 * Font used to write the text info.
	 */
	private Font menuFont;
	
	public InfoState() {
		super();
	}
	
	public final void init(String name,	WorldScene scene, GameIds sceneId, String layerId) {
		super.init(name, scene, sceneId, layerId);

		// Create the font used to draw the text display.
		menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
	
	/**
	 * Marks the game finished and releases loaded assets.
	 */
	public final void finish() {
		GameSettings.finished = true;
		AssetLoader.release();
	}
	
	public final void begin() {
		super.begin();
	}

	public final void paint(Graphics g, float delta) {
		super.paint(g, delta);
		g.setFont(menuFont);
		g.setColor(255, 255, 26);
		// Shift binds looser than minus, so this is (220 - 3h) >> 1, which centres three lines
		// vertically: h = 16 gives 86.
		int basePosition = 220 - menuFont.getHeight() * 3 >> 1;
		g.drawString(GameMidlet.strings[38], 88, basePosition, Graphics.TOP | Graphics.HCENTER);
		basePosition += menuFont.getHeight();
		g.drawString(GameMidlet.strings[39], 88, basePosition, Graphics.TOP | Graphics.HCENTER);
		basePosition += menuFont.getHeight();
		// The third line is optional; the first two are drawn without a null check.
		if (GameMidlet.strings[40] != null && GameMidlet.strings[40].length() > 0)
			g.drawString(GameMidlet.strings[40], 88, basePosition, Graphics.TOP | Graphics.HCENTER);

		// Paint cursor on top
		g.drawImage(scene.cursorImage, scene.cursorPos.x, scene.cursorPos.y, Graphics.VCENTER | Graphics.HCENTER);
	}

	public final void handleTap(IntPoint touchPoint) {
		try {
			// Create a float point to make pointer coordinates easily convertible.
			FloatPoint touchPointFloat = new FloatPoint(touchPoint.x, touchPoint.y);
			// Clear the current touch target.
			touchTarget = null;
			
			touchPointFloat.x /= (float) scene.width();
			touchPointFloat.y /= (float) scene.height();

			// Fire or soft key opens the quit dialog
			if (KeyInput.pressed == Key.KEY_SELECT || KeyInput.pressed == Key.KEY_SOFT_RIGHT) {
				dialog = null;
				((Dialog)sceneLoader.getDialog(GameIds.QUIT_DIALOG)).open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
