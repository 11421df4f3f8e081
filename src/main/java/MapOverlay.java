/*
 * Holds one overlay's position, size, texture and drawing settings, defaulting to alpha blending,
 * full opacity and all-255 colour.
 */
import javax.microedition.lcdui.Image;

public class MapOverlay {

	int mX;
	int mY;
	
	int mRenderCount = 1;
	int mWidth;
	int mHeight;
	
	long mTextureID;
	Image mTexture;
	
	tBlendingMode mBlendingMode = tBlendingMode.kBlendingMode_Alpha;

	float mOpacity = 1.0f;
	Color mColor = new Color(255,255,255,255);
	
	public MapOverlay() {
		
	}
	
}
