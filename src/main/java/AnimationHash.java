/** Pairs an animation id with its animation
*/
public class AnimationHash {

	
	int 			mAnimationId;
	Animation	mAnimation;
	
	AnimationHash(int theAnimationId) {
		mAnimationId	=	theAnimationId;
	}

	
	void AddAnimation(Animation theAnimation) {
		 mAnimation = theAnimation;
	}


}
