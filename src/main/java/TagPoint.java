public class TagPoint 
{//pixels from an top left anchor, usually a sprite's img anchor
		/**
		 * Position in pixels and orientation, as read from a sprite file's tag point line.
		 */
		TagPoint(float xPos, float yPos, float orientation)
		{
			mPosX = xPos;
			mPosY = yPos;
			mOrientation = orientation;
		}
		float mPosX;
		float mPosY;
		float mOrientation;
		
};
