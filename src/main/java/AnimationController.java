/*
 * Draws a Sprite's animations frame by frame, caching the animation, frame list and frame last
 * resolved so repeated calls skip lookups. Each render call loads a new animation from the sprite
 * whenever the requested id differs from the cached one, then wraps or clamps the frame index and
 * reports end-of-animation through an AnimationComplete object. The actual drawing is handed back
 * to the sprite with the cached frame. NameToID maps name strings to the integer ids that the
 * sprite and render calls use.
 */
import java.util.Vector;

public class AnimationController {

	/**
	 * Source of every animation this controller loads and the object that does the drawing.
	 */
	Sprite mSprite;

	int mCurrentAnimationID;
	Vector mCurrentAnimationFrameList;
	AnimationFrame mCurrentAnimationFrame;
	Animation mCurrentAnimation;
	
	/**
	 * Index stored after wrapping or clamping, so it may differ from the frame number a caller
	 * passed.
	 */
	int mCurrentFrame;
	/**
	 * Shared completion flag, reset at the start of each render and copied to any caller-supplied
	 * AnimationComplete.
	 */
	AnimationComplete mIsAnimationComplete;

	/**
	 * Ids are only compared for equality here, so the gaps between groups carry no meaning in this
	 * class.
	 */
	public static final int kMoveN 		= 0;
	public static final int kMoveE 		= 1;
	public static final int kMoveS 		= 2;
	public static final int kMoveW 		= 3;
	public static final int kDeathN 	= 4;
	public static final int kDeathE 	= 5;
	public static final int kDeathS 	= 6;
	public static final int kDeathW 	= 7;
	public static final int kIdle1	 	= 10;
	public static final int kIdle2	 	= 11;
	public static final int kIdle3	 	= 12;
	public static final int kAttack1 	= 13;
	public static final int kAttack2 	= 14;
	public static final int kAttack3 	= 15;
	public static final int kIdle		= 20;
	public static final int kDeath		= 21;
	/**
	 * While this is the cached id, the next render call always reloads the animation from the
	 * sprite.
	 */
	public static final int kNoAnim		= 99;

	// a name to int lookup
	public static int NameToID(String theName) {

		// compareTo returning 0 means an exact, case-sensitive match, so "Idle" does not map to
		// kIdle.
		if (theName.compareTo("move_north") == 0) return kMoveN;
		if (theName.compareTo("move_east") == 0) return kMoveE;
		if (theName.compareTo("move_south") == 0) return kMoveS;
		if (theName.compareTo("move_west") == 0) return kMoveW;		
		if (theName.compareTo("death_north") == 0) return kDeathN;
		if (theName.compareTo("death_east") == 0) return kDeathE;
		if (theName.compareTo("death_south") == 0) return kDeathS;
		if (theName.compareTo("death_west") == 0) return kDeathW;		
		if (theName.compareTo("idle_level1") == 0) return	kIdle1;
		if (theName.compareTo("idle_level2") == 0) return	kIdle2;	
		if (theName.compareTo("idle_level3") == 0) return	kIdle3;	
		if (theName.compareTo("attack_level1") == 0) return	kAttack1;	
		if (theName.compareTo("attack_level2") == 0) return	kAttack2;	
		if (theName.compareTo("attack_level3") == 0) return	kAttack3;			
		if (theName.compareTo("idle") == 0) return	kIdle;					
		if (theName.compareTo("death") == 0) return	kDeath;			

		// Unknown names are reported, and the caller gets kNoAnim instead of an exception.
		Fieldrunners.alert("Unknown animation name " + theName);
		
		return kNoAnim;
	}


	public AnimationController(Sprite theSprite) {
		mSprite	=	theSprite;
		
		// nothing yet
		mCurrentAnimationID = kNoAnim;
		mCurrentAnimationFrameList	=	null;
		mCurrentAnimationFrame			=	null;
		mCurrentAnimation					=	null;
		// -1 matches no valid index, so the first render always resolves a frame.
		mCurrentFrame							= -1;
		
		mIsAnimationComplete = new AnimationComplete();
	}

	// see if we have an animation for this one
	boolean DoesAnimationExist(int theAnimationID) {
		return mSprite.doesContainAnimationWithID(theAnimationID);
	}

	// get animation for id
	Animation getAnimationForAnimationWithId(int theAnimationID) {
		// The cached animation is returned without asking the sprite when the id matches.
		if (mCurrentAnimationID == theAnimationID) return mCurrentAnimation;
		
		return mSprite.getAnimationFromAnimID(theAnimationID);
	}

	// get the frame count for the animation with id
	int getFrameCountForAnimationWithId(int theAnimationID) {


		// When the id is the cached one, or the sprite finds no animation for it, the size comes
		// from the cached list, which only a render call sets.
		if (mCurrentAnimationID != theAnimationID) {

			Animation anAnimation = mSprite.getAnimationFromAnimID(theAnimationID);
			
			if (anAnimation != null)
				return anAnimation.mAnimationFrameList.size();
		}


		return mCurrentAnimationFrameList.size();
	}

	
	/** Render a frame of the animation with the given ID
	 */
	boolean renderWithAnimation(MapGraphics theGraphics, int theAnimationID, int theFrame, Color theColor, float theX, float theY, float scaleX, float scaleY, boolean isLooping) {
		// Uses the controller's own flag as the completion object and mirror type 0.
		return renderWithAnimation(theGraphics, theAnimationID, theFrame, theColor, theX, theY, scaleX, scaleY, isLooping, mIsAnimationComplete,0);
	}

	
	boolean renderWithAnimation(MapGraphics theGraphics, int theAnimationID, int theFrame, Color theColor, float theX, float theY,float scaleX, float scaleY,boolean isLooping, int theMirrorType) {
			return renderWithAnimation(theGraphics, theAnimationID, theFrame, theColor, theX, theY, scaleX, scaleY, isLooping, mIsAnimationComplete, theMirrorType);
		
	}

	/**
	 * Same steps as renderWithAnimation below, but draws through the sprite's projectile routine.
	 */
	boolean renderProjectileWithAnimation(MapGraphics theGraphics, int theAnimationID, int theFrame, Color theColor, float theX, float theY,float scaleX, float scaleY, boolean isLooping, AnimationComplete theAnimationComplete, int theMirrorType) {
	try {
		boolean changeFrame = false;
		// Reset on every call; when the frame is unchanged the flag stays false and the caller's
		// object is not updated.
		mIsAnimationComplete.mIsAnimationComplete = false;

		// A new animation id always forces a frame change, whatever frame number was passed.
		if (mCurrentAnimationID == kNoAnim || mCurrentAnimationID != theAnimationID) {
			mCurrentAnimationID = theAnimationID;
			mCurrentAnimation				=	mSprite.getAnimationFromAnimID(theAnimationID);
			mCurrentAnimationFrameList	=	mCurrentAnimation.mAnimationFrameList;
			changeFrame = true;
		}
		else {
			// With mCurrentFrame holding the wrapped index, looping calls passing 7 on a 5-frame
			// list store 2, so every later call with 7 re-resolves the frame.
			if (theFrame != mCurrentFrame) changeFrame = true;		
		}

		if (changeFrame) {

			// Wraps the index, e.g. frame 7 of a 5-frame animation becomes 7 % 5 = 2.
			if (isLooping) 
				theFrame = theFrame % mCurrentAnimationFrameList.size();
			else {
				// Clamps instead of wrapping, e.g. frame 7 of 5 frames becomes index 4 and marks
				// the animation complete.
				if (theFrame >= mCurrentAnimationFrameList.size()) {
					theFrame 								= mCurrentAnimationFrameList.size()-1;
					mIsAnimationComplete.mIsAnimationComplete	= true;
				}						
			}

			// When the caller passes mIsAnimationComplete itself, this copies the flag onto
			// itself.
			if (theAnimationComplete != null)	theAnimationComplete.mIsAnimationComplete = mIsAnimationComplete.mIsAnimationComplete;
			mCurrentFrame							=	theFrame;
			// Caching the frame object lets unchanged-frame calls draw without touching the list.
			mCurrentAnimationFrame			=	(AnimationFrame)mCurrentAnimationFrameList.elementAt(theFrame);
		}

	}
	catch (Exception e){
		e.printStackTrace();
		// A failed load leaves no animation current, so the next call loads again.
		mCurrentAnimationID = kNoAnim;
	}

		// Drawing happens even after an exception, using whichever frame was cached last, which is
		// null before any success.
		return mSprite.renderProjectileWithAnimationFrame(theGraphics, mCurrentAnimationFrame, theColor, theX, theY, scaleX, scaleY, theMirrorType);
	}

	
	boolean renderProjectileWithAnimation(MapGraphics theGraphics, int theAnimationID, int theFrame, Color theColor, float theX, float theY, float scaleX, float scaleY, boolean isLooping, int theMirrorType) {
		return renderProjectileWithAnimation(theGraphics, theAnimationID, theFrame, theColor, theX, theY, scaleX, scaleY, isLooping, mIsAnimationComplete, theMirrorType);
	}

	
	
	/**
	 * The full form that both overloads above delegate to; the completion object may be null.
	 */
	boolean renderWithAnimation(MapGraphics theGraphics, int theAnimationID, int theFrame, Color theColor, float theX, float theY,float scaleX, float scaleY, boolean isLooping, 	AnimationComplete theAnimationComplete, int theMirrorType ) {
		try {
			boolean changeFrame = false;
			// Cleared first, so the flag only reports completion for this call.
			mIsAnimationComplete.mIsAnimationComplete = false;
	
			if (mCurrentAnimationID == kNoAnim || mCurrentAnimationID != theAnimationID) {
				mCurrentAnimationID = theAnimationID;
				mCurrentAnimation				=	mSprite.getAnimationFromAnimID(theAnimationID);
				mCurrentAnimationFrameList	=	mCurrentAnimation.mAnimationFrameList;
				changeFrame = true;
			}
			else {
				if (theFrame != mCurrentFrame) changeFrame = true;		
			}
	
			if (changeFrame) {
	
				if (isLooping) 
					theFrame = theFrame % mCurrentAnimationFrameList.size();
				else {
					if (theFrame >= mCurrentAnimationFrameList.size()) {
						theFrame 										=	mCurrentAnimationFrameList.size()-1;
						mIsAnimationComplete.mIsAnimationComplete	= true;
					}						
				}
	
				if (theAnimationComplete != null)	theAnimationComplete.mIsAnimationComplete = mIsAnimationComplete.mIsAnimationComplete;
				mCurrentFrame							=	theFrame;
				mCurrentAnimationFrame			=	(AnimationFrame)mCurrentAnimationFrameList.elementAt(theFrame);
			}
	
		}
		catch (Exception e){
			// Any failure, such as a missing animation or an empty frame list, is printed and
			// resets the cached id so the next call reloads.
			e.printStackTrace();
			mCurrentAnimationID = kNoAnim;
		}

		// The mirror type is passed through unchanged to the sprite's drawing routine.
		return mSprite.renderWithAnimationFrame(theGraphics, mCurrentAnimationFrame, theColor, theX, theY, scaleX, scaleY, theMirrorType);
	}
}
