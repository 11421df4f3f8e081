/*
 * Cuts one frame-sized tile out of a source image at a given offset, keeps a mirrored copy of that
 * tile, and stores the tile size along with a list of tag points.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class AnimationFrame {
	
	Image mImage;
	Image mMirroredImage;

	int mTileWidth, mTileHeight;
	Vector mTagPointList;

	public Image	getImage() { return mImage; }

	public AnimationFrame(Image theImage, int theXPos, int theYPos, int theFrameWidth, int theFrameHeight) {
		
		// Returning early leaves the images, sizes and tag point list null or zero, so AddTagPoint
		// would then fail.
		if (theImage == null) {
			Fieldrunners.alert("Cannot create Animation Frame from empty file name");
			return;
		}
		
		mTileWidth		=	theFrameWidth;
		mTileHeight		=	theFrameHeight;
		mTagPointList	=	new Vector();

		try {

			// 0 = no transform, 2 = mirrored
			mImage 					= Image.createImage(theImage, theXPos, theYPos, mTileWidth, mTileHeight, 0);

			// The mirrored copy is cut from the already cropped tile, so its origin is 0,0.
			mMirroredImage			= Image.createImage(mImage, 0,0, mTileWidth, mTileHeight, 2);

		}
		catch (Exception e) {
			Fieldrunners.alert(e.getMessage());
			e.printStackTrace();
		}

	}

	void AddTagPoint(TagPoint theTagPoint) {
		mTagPointList.addElement(theTagPoint);
	}


	public void cleanup() {
		mImage = null;
		mMirroredImage = null;
	}

	int getWidth() {return mTileWidth; }
	public final int getHeight() {return mTileHeight; }

	public final void setTransparent(boolean trans) {}

}
