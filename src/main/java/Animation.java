/*
 * Holds one animation's id, its frame interval and the ordered frames that AddFrame appends, so
 * frame indexes follow insertion order.
 */
import java.util.Vector;

public class Animation {

	float mInterval; // time between frames
	int mAnimationId;
	Vector mAnimationFrameList;
	
	/** Build an animation object
	 */
	Animation (float theInterval, int theAnimationId) {
		mInterval		= theInterval;
		mAnimationId	= theAnimationId;
		mAnimationFrameList = new Vector();
	}

	void AddFrame(AnimationFrame theFrame) {
		mAnimationFrameList.addElement(theFrame);		
	}


}
