/**
 * A mutable flag, false when created, that render calls set when a non-looping animation runs past
 * its last frame.
 */
public class AnimationComplete {

	boolean mIsAnimationComplete;
	
	AnimationComplete() {
		mIsAnimationComplete = false;
	}

	
}
