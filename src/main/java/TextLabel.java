import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label that can be placed on scenes.
 */
public final class TextLabel {
	private WorldScene scene = null;
	float originX = 0.0f;
	float originY = 0.0f;
	private float width = 0.0f;
	private float height = 0.0f;
	float scale = 1.0f;
	float offsetX = 0.0f;
	float offsetY = 0.0f;
	int red = 0;
	int green = 0;
	int blue = 0;
	private int fontSize;
	public boolean multiLine = false;

	/**
	 * Creates a label that displays on a scene.
	 * @param tx the text to display
	 * @param scene the scene the label belongs to
	 * @param width the label width, relative to the scene width
	 * @param height the label height, relative to the scene height
	 * @param style not used
	 * @param fontSize selects the font size (Font.SIZE_SMALL gives a small font, anything else a medium one)
	 */
	public TextLabel(String tx, WorldScene scene, float width, float height, TextStyle style, int fontSize) {
		this.scene = scene;
		// Width and height are fractions of the scene size, e.g. 0.5 × 176 = 88 px.
		this.width = width * this.scene.width();
		this.height = height * this.scene.height();
		this.scale = 1.0f;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.fontSize = fontSize;
		text = new String(tx);
		red = 255;
		green = 255;
		blue = 255;
		if (this.fontSize == Font.SIZE_LARGE)
			this.fontSize = Font.SIZE_MEDIUM;
		// scale was just set to 1.0, so the chosen font is always bold.
		if (this.fontSize == Font.SIZE_LARGE)
			this.font = Font.getFont(Font.FACE_PROPORTIONAL, (scale < 1.0)?Font.STYLE_PLAIN:Font.STYLE_BOLD, Font.SIZE_LARGE);
		else if (this.fontSize == Font.SIZE_SMALL)
			this.font = Font.getFont(Font.FACE_PROPORTIONAL, (scale < 1.0)?Font.STYLE_PLAIN:Font.STYLE_BOLD, Font.SIZE_SMALL);
		else
			this.font = Font.getFont(Font.FACE_PROPORTIONAL, (scale < 1.0)?Font.STYLE_PLAIN:Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
	
	/**
	 * Text label that is displayed. Has to be set globally, with nothing / empty string if no
	 * label should currently be drawn.
	 */
	String text;
	
	/**
	 * Font used to draw the TextLabel.
	 */
	private Font font = null;
	
	/**
	 * The maximum width, in pixels, to display the text label in. If text length is above this value,
	 * behave differently (scroll).
	 */
	private int maxWidth;
	
	/**
	 * If true, the label needs to scroll horizontally as text is too wide.
	 */
	private boolean scrolling = false;
	
	/**
	 * Width of the text label in pixels, computed with the font.
	 */
	private int textWidth;
	
	/**
	 * Distance the label is currently scrolled.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Maximum allowed distance to scroll.
	 */
	private int scrollLimit;
	
	/**
	 * Determines whether we're currently scrolling left (towards scrollLimit) or right (towards 8).
	 */
	private boolean scrollingLeft;
	
	/**
	 * Time of the last scroll update. Used to ensure even scroll speed despite uneven framerates.
	 */
	private long lastScrollTime;

	/**
	 * Sets the maximum width of the text. If a text that is longer than the maximum width is set to be drawn,
	 * the text label will scroll in a special manner.
	 * 
	 * @param width The maximum width, in pixels.
	 * @param sizeToFill Not used.
	 */
	public final void setMaxWidth(int width, int sizeToFill) {
		// Set this so that it can be set to zero to disable the scrolling.
		this.maxWidth = Math.max(0, width);
		// If we do not allow text scrolling, leave here
		if (this.maxWidth <= 0)
			return;
		// If text is not set in the first place, we don't scroll yet
		if (this.text == null)
			return;
		// If text length is short, we also don't scroll
		if (this.text.length() <= 9)
			return;
		// Otherwise, determine whether we have to scroll this text or not
		this.textWidth = this.font.stringWidth(this.text);
		// Scroll state changes only for text longer than 9 characters and wider than maxWidth.
		this.scrolling = this.textWidth > this.maxWidth;
		if (!this.scrolling)
			return;

		// If we get here, we have to scroll the text. Increase scrollOffset to margin size so we actually
		// show the beginning of the text...
		this.scrollOffset = 8;
		// The offset swings between 8 and scrollLimit: maxWidth 100 and textWidth 160 give -68, so
		// the text ends 8 px inside the right edge (-68 + 160 = 92).
		this.scrollLimit = this.maxWidth - this.textWidth - 8;
		this.scrollingLeft = true;
		this.lastScrollTime = 0L;
	}
	
	public final void setColor(int r, int g, int b) {
		this.red = r;
		this.green = g;
		this.blue = b;
	}
	
	/**
	 * Displays a text label with support for horizontal scrolling (if the text is too long for the label size).
	 * 
	 * @param g graphics object ready to be drawn
	 */
	public final void paint(Graphics g) {
		if (this.text != "") {
			// The text is drawn either on two lines, scrolling, or as a single plain line.
			float left = this.originX * this.scene.width();
			float top = this.originY * this.scene.height();
			float halfWidth = this.width * .5f;
			float halfHeight = this.height * .5f;
			// Corners are scaled about the box centre (left + halfWidth); with scale 1 and zero
			// offset x1 = left and x2 = left + width.
			float x1 = (-halfWidth + this.offsetX * this.scene.width()) * this.scale + (left + halfWidth);
			float y1 = (-halfHeight + this.offsetY * this.scene.height()) * this.scale + (top + halfHeight);
			float x2 = (halfWidth + this.offsetX * this.scene.width()) * this.scale + (left + halfWidth);
			float y2 = (halfHeight + this.offsetY * this.scene.height()) * this.scale + (top + halfHeight);
			int oldColor = g.getColor();
			g.setFont(this.font);
			g.setColor(this.red, this.green, this.blue);
			int textWidth = this.font.stringWidth(this.text);
			int textHeight = this.font.getHeight();
			try {
				if (this.multiLine)
				{
					if (font.stringWidth(text) < 176) { // With smaller text drawing use center alignment
						// Anchor 0 is TOP | LEFT in MIDP; the text is centred in the box by hand
						// and raised 3 px.
						g.drawString(this.text, (int)((x2 + x1 - textWidth) / 2.0), (int)((y2 + y1 - textHeight) / 2.0) - 3, 0);
					} else {
						// Search for best place to place newline...
						int space = text.indexOf(' ', text.length() >> 1);
						if (space > 0) {
							String line1 = text.substring(0, space);
							if (font.stringWidth(line1) < 176) {
								g.drawString(line1, 88, (int)((y2 + y1 - textHeight) / 2.0) - 3, Graphics.TOP | Graphics.HCENTER);
								g.drawString(text.substring(space + 1), 88, (int)((y2 + y1 - textHeight) / 2.0) - 3 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
							} else {
								space = text.lastIndexOf(' ', text.length() >> 1);
								if (space > 0) {
									g.drawString(text.substring(0, space), 88, (int)((y2 + y1 - textHeight) / 2.0) - 3, Graphics.TOP | Graphics.HCENTER);
									g.drawString(text.substring(space + 1), 88, (int)((y2 + y1 - textHeight) / 2.0) - 3 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
								} else {
									space = text.indexOf(' ', text.length() >> 1);
									g.drawString(line1, 88, (int)((y2 + y1 - textHeight) / 2.0) - 3, Graphics.TOP | Graphics.HCENTER);
									g.drawString(text.substring(space + 1), 88, (int)((y2 + y1 - textHeight) / 2.0) - 3 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
								}
							}
						} else {
							g.drawString(this.text, (int)((x2 + x1 - textWidth) / 2.0), (int)((y2 + y1 - textHeight) / 2.0) - 3, 0);
						}
					}
				}
				else if (scrolling) {
					// Update scrollOffset as needed before painting.
					if (this.lastScrollTime == 0L) {
						this.lastScrollTime = System.currentTimeMillis();
					} else {
						long frameDelta = System.currentTimeMillis() - this.lastScrollTime;
						// Gaps over 300 ms count as 50 ms, so the text does not jump after a
						// stall.
						if (frameDelta > 300L) {
							// Clamp long gaps so the text doesn't jump.
							frameDelta = 50L;
						}
						if (scrollingLeft) {
							// Cover the whole scroll range in 2000 ms, at least one pixel per update.
							scrollOffset -= Math.max(frameDelta * (-scrollLimit + 8) / 2000, 1);
							if (scrollOffset <= scrollLimit) {
								scrollOffset = scrollLimit;
								scrollingLeft = false;
							}
						} else {
							// Cover the whole scroll range in 2000 ms, at least one pixel per update.
							scrollOffset += Math.max(frameDelta * (-scrollLimit + 8) / 2000, 1);
							if (scrollOffset >= 8) {
								scrollOffset = 8;
								scrollingLeft = true;
							}
						}
					}
					// Then do actual painting work
					int minY = (int)((y2 + y1 - textHeight) / 2.0) - 3;
					int minX = ((int)(x2 + x1) >> 1) - (maxWidth >> 1);
					// Clips to a maxWidth window centred on the box; afterwards the clip is set to
					// the full 176 x 220 screen, not the earlier clip.
					g.setClip(minX, minY, maxWidth, font.getHeight());
					g.drawString(text, minX + scrollOffset, minY, 0);
					g.setClip(0, 0, 176, 220);
					// Stamped after drawing, so the next step measures the time between paints.
					lastScrollTime = System.currentTimeMillis();
				} else
					g.drawString(this.text, (int)((x2 + x1 - textWidth) / 2.0), (int)((y2 + y1 - textHeight) / 2.0) - 3, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			g.setColor(oldColor);
		}
	}
	
	public final void paintAt(Graphics g, int x, int y, int height) {
		if (this.text != "") {
			int oldColor = g.getColor();
			g.setFont(this.font);
			g.setColor(this.red, this.green, this.blue);
			// Centres the text vertically in the given height: height 30 and a 16 px font give y +
			// 7.
			g.drawString(this.text, x, y + ((height - font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
			g.setColor(oldColor);
		}
	}

}
