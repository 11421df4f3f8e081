/*
 * Plain data record: an overlay's center, half extents, color, texture and visibility.
 */
import javax.microedition.lcdui.Image;

public class Overlay
{
	String mName;
	float mCenterX;
	float mCenterY;
	float mHalfWidth;
	float mHalfHeight;
	Color mColor;
	long mTextureID;
	Image mTextureImage;
	boolean mIsHidden;
}
