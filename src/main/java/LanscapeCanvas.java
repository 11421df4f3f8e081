/*
 * Full-screen canvas that draws into an offscreen image and shows it on paint, translating keys
 * and touches for the game. Without hardware support the offscreen image has the physical width
 * and height swapped, getWidth and getHeight report the swapped values, and pointer events are
 * rotated into that frame before reaching the overridable Landscape hooks; with support, sizes and
 * coordinates pass through unchanged. Callers draw through getGraphics, then flushGraphics
 * repaints and waits, while keys go through translateKey into the Key masks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LanscapeCanvas extends Canvas {

	private Image landscape = null;
	private int[] rowData = null;
	private int[] outData = null;
	
	private boolean mHardwareSupport = false;
	
	protected LanscapeCanvas(boolean deviceInLandimage, boolean hardwareSupport){
		setMHardwareSupport(hardwareSupport);
		if( ! isMHardwareSupport() ){
			// Physical height becomes image width; rowData holds one image row and outData a whole
			// image for RotatedImage.
			landscape = Image.createImage(super.getHeight(),super.getWidth());
			rowData = new int[landscape.getWidth()];
			outData = new int[landscape.getWidth() * landscape.getHeight()];
		} else{
			landscape = Image.createImage(super.getWidth(),super.getHeight());
		}
		this.setFullScreenMode(true);
	}
	
	/**
	 * Rebuilds the offscreen image and buffers for the new size, so earlier drawing is lost and a
	 * Graphics taken from getGraphics before now still targets the old image.
	 */
	protected void sizeChanged(int w, int h) {
		if( ! isMHardwareSupport() ){
			landscape = Image.createImage(h, w);
			rowData = new int[landscape.getWidth()];
			outData = new int[landscape.getWidth() * landscape.getHeight()];
		} else {
			landscape = Image.createImage(w, h);	
		}
		super.sizeChanged(w, h);		
	}

	public int getWidth() {
		return isMHardwareSupport() ? super.getWidth() : super.getHeight();
	}

	public int getHeight() {
		return isMHardwareSupport() ? super.getHeight() : super.getWidth();
	}

	public Graphics getGraphics() {
		return landscape.getGraphics();
	}

	public void flushGraphics(int x, int y, int width, int height) {
		repaint(x, y, width, height);
		// serviceRepaints blocks until the pending paint has run, so the frame is on screen when
		// this returns.
		serviceRepaints();
	}

	public void flushGraphics() {
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics gr) {
		if (landscape != null) {
			gr.drawImage(landscape, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Copies source pixel (x, y) to index (height - y - 1) + x * height, giving an image height
	 * wide and width tall, turned a quarter clockwise; with width 3 and height 2, pixel (0,0)
	 * lands at index 1, row 0 column 1. Needs rowData and outData, which are only allocated when
	 * hardware support is off.
	 */
	public Image RotatedImage() {
		int outDataIndex = 0;
		int width = landscape.getWidth();
		int height = landscape.getHeight();
		
		for (int y = 0; y < height; y++) {
			outDataIndex = height - y - 1;
			landscape.getRGB(rowData, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				outData[outDataIndex] = rowData[x];
				outDataIndex += height;
			}
		}
		
		return Image.createRGBImage(outData, height, width, true);
	}

	/**
	 * @param mHardwareSupport the mHardwareSupport to set
	 */
	public void setMHardwareSupport(boolean mHardwareSupport) {
		this.mHardwareSupport = mHardwareSupport;
	}

	/**
	 * @return the mHardwareSupport
	 */
	public boolean isMHardwareSupport() {
		return mHardwareSupport;
	}
	
	/**
	 * Digit, star and pound keys match their character codes, -6, -7 and -8 map to the soft keys
	 * and clear, and any other code goes through its game action; an unmatched code returns 0,
	 * which adds no bit to Key.
	 */
	protected int
	translateKey(int keyCode) {
		int result = 0;
		switch (keyCode) {
			// Keyboad mappings;
			case '0':
				result = Key.KEY_0;
				break;
			case '1':
				result = Key.KEY_1;
				break;
			case '2':
				result = Key.KEY_2;
				break;
			case '3':
				result = Key.KEY_3;
				break;
			case '4':
				result = Key.KEY_4;
				break;
			case '5':
				result = Key.KEY_5;
				break;
			case '6':
				result = Key.KEY_6;
				break;
			case '7':
				result = Key.KEY_7;
				break;
			case '8':
				result = Key.KEY_8;
				break;
			case '9':
				result = Key.KEY_9;
				break;
			case '*':
				result = Key.KEY_STAR;
				break;
			case '#':
				result = Key.KEY_POUND;
				break;
			case -8:
				result = Key.KEY_CLR;
				break;
			case -6:
				result = Key.KEY_SOFT_LEFT;
				break;
			case -7:
				result = Key.KEY_SOFT_RIGHT;
				break;
			default:
				switch (getGameAction(keyCode)) {
					case Canvas.UP:
						result = Key.KEY_UP;
						break;
					case Canvas.RIGHT:
						result = Key.KEY_RIGHT;
						break;
					case Canvas.DOWN:
						result = Key.KEY_DOWN;
						break;
					case Canvas.LEFT:
						result = Key.KEY_LEFT;
						break;
					case Canvas.FIRE:
						result = Key.KEY_SELECT;
						break;
				}
				break;
		}
		return result;
	}

	protected void
	keyPressed(int keyCode) {
		Key.eventKeyPressed(translateKey(keyCode));
		// Every key press also reports a touch at (0,0) to the landscape hook.
		pointerPressedLandscape( 0, 0 );
	}

	protected synchronized void
	keyReleased(int keyCode) {
		Key.eventKeyReleased(translateKey(keyCode));
		pointerReleasedLandscape( 0, 0 );
	}
	
	protected void pointerPressed( int x, int y ) {
		if( ! isMHardwareSupport() ){
			// Rotates into the landscape frame: x becomes y and y becomes physical width minus x,
			// so with width 240 a touch at (40,100) arrives as (100,200).
			pointerPressedLandscape( y, (super.getWidth() - x) );
		} else{
			pointerPressedLandscape( x, y );	
		}
	}
	protected void pointerPressedLandscape( int x, int y ) {}

	protected void pointerDragged( int x, int y ) {
		if( ! mHardwareSupport ){
				pointerDraggedLandscape( y , (super.getWidth() - x) );	
		} else {
			pointerDraggedLandscape( x , y );		
		}
	}
	protected void pointerDraggedLandscape( int x, int y ) {}

	protected void pointerReleased( int x, int y ) {
		if( ! mHardwareSupport ){
			pointerReleasedLandscape( y, (super.getWidth() - x) );	
		} else {
			pointerReleasedLandscape( x, y );	
		}
	}
	protected void pointerReleasedLandscape( int x, int y ) {}
	
}
