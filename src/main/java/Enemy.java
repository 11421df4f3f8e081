/*
 * An enemy that walks a list of path nodes from high index to low, with node 0 as the end of its
 * route, and fades out after it dies. Each frame, updateWithElapsedTime ages the applied effects;
 * slow effects shrink the time step. It then hands the step to the move, death or goal update,
 * chosen by mState. The move update sets position and facing and switches the enemy to Goal or
 * Death. renderWithElapsedTime draws the animation those updates picked, and
 * serializeWithBinaryFile saves or restores the same fields in one fixed order.
 */
import java.util.Vector;

public class Enemy extends Entity {

    /**
     * The constructor puts this in mDecayTimer; the fade itself only happens
     * in its last second.
     */
    public static final float kEnemyDecayTime = 3.0F;
    EnemyClass mEnemyClass;
    /**
     * Holds tile-coordinate Points; the enemy stands at mCurrentPathNode and heads for the node
     * one index lower.
     */
    Vector mPathNodes;
    Vector mEffectList;
    int mCurrentAnimationId;
    int mTargetAnimationId;
    Map mMap;
    tEffectType mAppliedEffects;
    tEnemyState mState;
    tDirection mMovementDirection;
    Effect mSlowEffect;
    /**
     * Fraction of the way from the current node toward the next lower node; each time it passes 1,
     * the move update steps one node down.
     */
    float mPathProgress;
    int mTransparency;
    float mAnimTimer;
    float mDecayTimer;
    float mHealth;
    float mHealthModifier;
    float mHealthBarTimer;
    float mFlashTimer;
    boolean mShowHealth;
    boolean mHealthBarTimerForward;
    int mCurrentPathNode;
    /**
     * Grid index of the tile being headed for; while mPathNodesDirty is set, it keeps the old
     * heading even if the node list changes.
     */
    int mDestinationTileGridIndex;
    int mAnimFrame;
    /**
     * Set outside this file's code; while true, the move update checks whether the node below
     * still matches mDestinationTileGridIndex, and backs the enemy up if it does not.
     */
    boolean mPathNodesDirty;
    boolean mTargetAnimationLoop;
    /**
     * Cleared only after loading, so that the first animation switch keeps the restored frame and
     * timer instead of zeroing them.
     */
    boolean mRestartAnimation;
    boolean mIsMovementSoundPlaying;
    public boolean mIsPlayingDeathSound;
    public static final float kHealthBarHalfWidth = 12F;
    public static final float kHealthBarHeight = 2F;
    public static final float kGooColorIntensity = 0.25F;
    public static final float kGooFadeTime = 0.1F;
    public static final float kFlashSpeed = 0.2F;
	int mStreamIndex;
	
	/**
	 * Restarts the rising half of the health bar timer; the bar then shows until the timer has
	 * climbed past 1 and fallen back below 0.
	 */
	public void set_showHealth(boolean show)
	{
		mShowHealth = show;
		mHealthBarTimerForward = true;
	}
	public boolean showHealth(){return mShowHealth;}

    public Enemy(EnemyClass enemyClass, Map map) {
        super(enemyClass);
        mPathNodes = new Vector();
        mEffectList = new Vector();
        // -1 leaves the enemy still, because the move update only acts on an index inside
        // mPathNodes.
        mCurrentPathNode = -1;
        mDestinationTileGridIndex = -1;
        mMap = map;
        mPathProgress = 0.0F;
        mAnimFrame = 0;
        mAnimTimer = 0.0F;
        mDecayTimer = kEnemyDecayTime;
        mFlashTimer = kFlashSpeed;
		mStreamIndex = -1;
        mEnemyClass = enemyClass;
        mSlowEffect = null;
        // kNoAnim means no animation has been picked yet; playAnimation draws nothing until the first
        // update replaces it.
        mTargetAnimationId = AnimationController.kNoAnim;
        mCurrentAnimationId = AnimationController.kNoAnim;
        mState = tEnemyState.kEnemyState_Move;
        mAppliedEffects = tEffectType.kEffectType_None;
        mShowHealth = false;
        mHealthBarTimer = 0.0F;
        mHealthModifier = 1.0F;
        mHealthBarTimerForward = true;
        mTargetAnimationLoop = true;
        mRestartAnimation = true;
        mTransparency = 255;
        mPathNodesDirty = false;
        mHealth = mEnemyClass.mMaxHealth;
        mMovementDirection = tDirection.kDirection_East;
        mIsMovementSoundPlaying = false;
        mIsPlayingDeathSound = false;
        mType = kEnemyType;
    }

    /**
     * Scales current health and records the factor, so the health bar treats mMaxHealth * modifier
     * as full; for example, max 90 and modifier 1.5 give 135 health.
     */
    public void applyHealthModifier(float healthModifier) {
        mHealth *= healthModifier;
        mHealthModifier = healthModifier;
    }

    /**
     * Advances the frame and draws it. Only mTargetAnimationId is drawn; animationID is used just
     * to detect a switch. Returns true once a non-looping animation has reached its last frame.
     */
    public boolean playAnimation(MapGraphics mapgraphics, int animationID, float elapsedTime, boolean loop) {
        if (mTargetAnimationId == AnimationController.kNoAnim) {
            return true;
        }
        int frameCount = mAnimationController.getFrameCountForAnimationWithId(mTargetAnimationId);
        // A death animation with no frames falls back to kDeathE.
        if (frameCount == 0 && mState == tEnemyState.kEnemyState_Death) {
            mTargetAnimationId = AnimationController.kDeathE;
            frameCount = mAnimationController.getFrameCountForAnimationWithId(mTargetAnimationId);
        }
        Animation animation = mAnimationController.getAnimationForAnimationWithId(mTargetAnimationId);
        // Each whole interval in the timer moves one frame; for example, an interval of 0.1 and a
        // timer of 0.25 advance two frames and leave 0.05.
        mAnimTimer += elapsedTime;
        if (animation != null) {
            for (; mAnimTimer >= animation.mInterval; mAnimFrame++) {
                mAnimTimer -= animation.mInterval;
            }
        }
        int mirrorHorizontal = tMirrorType.kMirrorType_None;
        // Mirroring only flips classes that reuse the east sprites for west-facing movement.
        if (mEnemyClass.mMirrorHorizontal && mMovementDirection == tDirection.kDirection_West) {
            mirrorHorizontal = tMirrorType.kMirrorType_Horizontal;
        }
        // On a switch, the frames just advanced are discarded, so the new animation starts at
        // frame 0 with an empty timer.
        if (mCurrentAnimationId != animationID) {
            mCurrentAnimationId = animationID;
            if (mRestartAnimation) {
                mAnimTimer = 0.0F;
                mAnimFrame = 0;
            } else {
                mRestartAnimation = true;
            }
        }
        boolean animFinished = false;
        if (loop) {
            mAnimFrame %= frameCount;
            if (mAnimFrame >= frameCount) {
                mAnimFrame = 0;
            }
        } else if (mAnimFrame >= frameCount) {
            mAnimFrame = frameCount - 1;
            animFinished = true;
        }
        mAnimationController.renderWithAnimation(mapgraphics, mTargetAnimationId, mAnimFrame, null, mX, mY, 0.0F, 1.0F, true, mirrorHorizontal);
        return animFinished;
    }

    public void renderHealthBarWithElapsedTime(MapGraphics mapgraphics, float elapsedTime) {
        // The timer climbs to just over 1 and then falls back to 0, where the bar hides; with the
        // timer starting at 0, the bar shows for about two seconds of (possibly slowed) time.
        if (mHealthBarTimerForward) {
            mHealthBarTimer += elapsedTime;
            if (mHealthBarTimer > 1.0F) {
                mHealthBarTimerForward = false;
            }
        } else {
            mHealthBarTimer -= elapsedTime;
            if (mHealthBarTimer < 0.0F) {
                mHealthBarTimer = 0.0F;
                mHealthBarTimerForward = true;
                mShowHealth = false;
            }
        }
        if (!mShowHealth) {
            return;
        }
        // The full value includes the modifier; for example, max 100, modifier 1 and health 25
        // give 0.75 lost.
        float healthLostFraction = 1.0F - mHealth / (mEnemyClass.mMaxHealth * mHealthModifier);
        int healthBarWidth = 20;
        int healthWidth = healthBarWidth;
        mapgraphics.setColor(0xff, 0, 0);
        // The red background spans all 20 pixels; the green drawn next covers only the part of
        // health left from its left edge.
        mapgraphics.fillRect((int)(mX - 8.0F), (int)(mY - 30.0F), healthBarWidth, (int)kHealthBarHeight);
        if (mEnemyClass.mMaxHealth * mHealthModifier != mHealth) {
            // Continuing the example, 0.75 * 20 = 15 lost pixels, so the green bar is 5 pixels
            // wide.
            healthWidth = (int) (healthLostFraction * healthWidth);
        }
        mapgraphics.setColor(0, 0xff, 0);
        mapgraphics.fillRect((int)(mX - 8.0F), (int)(mY - 30.0F), healthBarWidth - healthWidth, (int)kHealthBarHeight);
    }

    public void renderWithElapsedTime(MapGraphics mapgraphics, float elapsedTime) {
        float speedMultiplier = elapsedTime;
        // Slow-immune classes and dying enemies animate at normal speed. When mAppliedEffects is
        // Slow, mSlowEffect was set in the same update, so it can be read here.
        if (!mEnemyClass.mSlowImmunity && mAppliedEffects == tEffectType.kEffectType_Slow && mState != tEnemyState.kEnemyState_Death) {
            speedMultiplier = elapsedTime * (1.0F - mSlowEffect.mProjectileClass.getProjectileTechLevel(mSlowEffect.mTowerTechLevelIndex).mEffectIntensity);
        }
        playAnimation(mapgraphics, mTargetAnimationId, speedMultiplier, mTargetAnimationLoop);
        if (mShowHealth && mHealth > 0.0F) {
            renderHealthBarWithElapsedTime(mapgraphics, speedMultiplier);
        }
    }

    /**
     * The same method both writes and reads: each SERIALIZE call returns the value read when
     * loading, or passes the value through when saving. The field order must therefore match on
     * both sides.
     */
    public void serializeWithBinaryFile(GameState gameState) {
        super.serializeWithBinaryFile(gameState);
        mState = tEnemyState.fromInt(gameState.SERIALIZE(mState.toInt()));
        mMovementDirection = tDirection.fromInt(gameState.SERIALIZE(mMovementDirection.toInt()));
        mPathProgress = gameState.SERIALIZE(mPathProgress);
        mTransparency = gameState.SERIALIZE(mTransparency);
        mAnimTimer = gameState.SERIALIZE(mAnimTimer);
        mDecayTimer = gameState.SERIALIZE(mDecayTimer);
        mHealth = gameState.SERIALIZE(mHealth);
        mHealthModifier = gameState.SERIALIZE(mHealthModifier);
        mHealthBarTimer = gameState.SERIALIZE(mHealthBarTimer);
        mFlashTimer = gameState.SERIALIZE(mFlashTimer);
        mCurrentPathNode = gameState.SERIALIZE(mCurrentPathNode);
        mAnimFrame = gameState.SERIALIZE(mAnimFrame);
        mDestinationTileGridIndex = gameState.SERIALIZE(mDestinationTileGridIndex);
        mShowHealth = gameState.SERIALIZE(mShowHealth);
        mHealthBarTimerForward = gameState.SERIALIZE(mHealthBarTimerForward);
        mPathNodesDirty = gameState.SERIALIZE(mPathNodesDirty);
        mTargetAnimationLoop = gameState.SERIALIZE(mTargetAnimationLoop);
		mStreamIndex = gameState.SERIALIZE(mStreamIndex);
        // The count comes first, so loading knows how many Effect records follow.
        int effectListSize = gameState.SERIALIZE(mEffectList.size());
        if (gameState.isLoading()) {
            for (int i = 0; i < effectListSize; i++) {
                // Loaded effects are added to the existing list, and each one looks up its
                // projectile class again by its stored index.
                Effect effect = new Effect();
                effect.serializeWithBinaryFile(gameState);
                effect.mProjectileClass = Map.getProjectileClassList().elementAt(effect.mProjectileClassIndex);
                mEffectList.addElement(effect);
                effect = null;
            }
            // mCurrentAnimationId and mTargetAnimationId are not stored, so the first update after
            // loading chooses an animation; this keeps that switch from resetting the restored
            // mAnimFrame.
            mRestartAnimation = false;
        } else {
            for (int i = 0; i < mEffectList.size(); i++) {
                Effect effect = (Effect) mEffectList.elementAt(i);
                effect.serializeWithBinaryFile(gameState);
            }
        }
    }

    /**
     * Returning true at once makes an enemy that reached the goal report itself finished on its
     * next update.
     */
    public boolean updateGoalStateWithElapsedTime(float elapsedTime) {
        return true;
    }

    /**
     * Runs the move update's progress arithmetic on copies, so no state changes. Returns false if
     * the enemy is dead or would reach node 0. When the path index is out of range, it returns
     * true and leaves position untouched.
     */
    public boolean predictPositionInElapsedTime(float elapsedTime, CGPoint position) {
        if (mHealth > 0.0F) {
            int currentPathNodeCopy = mCurrentPathNode;
            if (mCurrentPathNode >= 0 && mCurrentPathNode < mPathNodes.size()) {
                float speedFactor = 1.0F;
                if (mSlowEffect != null) {
                    speedFactor = 1.0F - mSlowEffect.mProjectileClass.getProjectileTechLevel(mSlowEffect.mTowerTechLevelIndex).mEffectIntensity;
                }
                // For example, progress 0.8, speed 2, elapsed 0.5 and no slow give 1.8; the loop
                // turns this into 0.8, one node lower.
                float localPathProgress = mPathProgress + elapsedTime * mEnemyClass.mSpeed * speedFactor;
                while (localPathProgress > 1.0) {
                    localPathProgress--;
                    currentPathNodeCopy--;
                }
                if (currentPathNodeCopy <= 0) {
                    return false;
                }
                Point currentPosition = (Point) mPathNodes.elementAt(currentPathNodeCopy);
                // The position is the tile centre in screen space, plus the map offset.
                position.x = currentPosition.x * mMap.mTileWidth + mMap.mTileWidth * 0.5F + mMap.mOffsetX;
                position.y = currentPosition.y * mMap.mTileHeight + mMap.mTileHeight * 0.5F + mMap.mOffsetY;
                if (currentPathNodeCopy - 1 >= 0) {
                    Point previousPosition = (Point) mPathNodes.elementAt(currentPathNodeCopy - 1);
                    // The previous node is turned into a grid index and back into a tile position
                    // before the offset toward it is applied.
                    int destinationTileGridIndex = mMap.getTileGridIndexForTilePos(previousPosition.x, previousPosition.y);
                    Point destinationPosition = mMap.getTilePosFromTileGridIndex(destinationTileGridIndex);
                    position.x += (destinationPosition.x - currentPosition.x) * (float) mMap.mTileWidth * localPathProgress;
                    position.y += (destinationPosition.y - currentPosition.y) * (float) mMap.mTileHeight * localPathProgress;
                }
            }
            return true;
        }
        position.x = mX;
        position.y = mY;
        return false;
    }
    
    // Once set, movement direction and animation id are no longer updated while moving
    private boolean isDirectionLocked = false;
    
    /**
     * Moves the enemy and sets its facing while health is above 0. With health at or below 0, it
     * switches to Death instead, so the kill notification, payout and score happen once per enemy.
     */
    public void updateMoveStateWithElapsedTime(float elapsedTime) {
    	float previousX = mX;
        float previousY = mY;
        if (mHealth > 0.0F) {
            if (mCurrentPathNode >= 0 && mCurrentPathNode < mPathNodes.size()) {
			
                boolean isPathProgressingForward = true;
                if (mPathNodesDirty) {
                    if (mCurrentPathNode > mPathNodes.size() - 1) {
                        mCurrentPathNode = mPathNodes.size() - 1;
                    }
                    if (mCurrentPathNode - 1 >= 0) {
                        Point currentPosition = (Point) mPathNodes.elementAt(mCurrentPathNode - 1);
                        // The next lower node no longer matches the recorded heading, so the enemy
                        // walks back toward its current node.
                        if (mMap.getTileGridIndexForTilePos(currentPosition.x, currentPosition.y) != mDestinationTileGridIndex) {
                            isPathProgressingForward = false;
                        } else {
                            mPathNodesDirty = false;
                        }
                    }
                }
			
				mPathProgress += (!isPathProgressingForward)?(-elapsedTime * mEnemyClass.mSpeed):(elapsedTime * mEnemyClass.mSpeed);
			
				// When a ground enemy backs up past its current node, the overshoot becomes
				// forward progress and the new path is taken up; for example, 0.1 - 0.3 = -0.2
				// becomes 0.2. Air enemies skip this step.
				if((mPathProgress < 0.0F) && (tEnemyType.kEnemyType_Air != mEnemyClass.mType) )
				{
					isPathProgressingForward = true;
					mPathProgress = -mPathProgress;
					mPathNodesDirty = false;
				}
			
                // Progress beyond 1 carries over: 2.3 steps down two nodes and leaves 0.3.
                while (mPathProgress > 1.0F) {
                    mPathProgress--;
                    mCurrentPathNode--;
                }
                // Reaching node 0 ends the route. Health is set to 0 as well, so prediction
                // returns false and the health bar is no longer drawn. The state becomes Goal
                // rather than Move, so the kill branch is not reached.
                if (mCurrentPathNode <= 0) {
                    mCurrentPathNode = 0;
                    mState = tEnemyState.kEnemyState_Goal;
                    mHealth = 0.0F;
                    mMap.notifyEnemyHasEscaped(this);
                    mIsMovementSoundPlaying = false;
                } else {
                    Point currentPosition = (Point) mPathNodes.elementAt(mCurrentPathNode);
                    mTileGridIndex = mMap.getTileGridIndexForTilePos(currentPosition.x, currentPosition.y);
                    // The position starts from the tile centre, using integer halving, and then
                    // moves toward the destination by the progress fraction.
                    mX = currentPosition.x * mMap.mTileWidth + (mMap.mTileWidth >> 1) + mMap.mOffsetX;
                    mY = currentPosition.y * mMap.mTileHeight + (mMap.mTileHeight >> 1) + mMap.mOffsetY;
                    if (mCurrentPathNode - 1 >= 0) {
                        int destinationIndexX;
                        int destinationIndexY;
                        // While the path is dirty, the enemy keeps moving relative to the recorded
                        // destination, not the new node below.
                        if (mPathNodesDirty) {
                            Point destinationPosition = mMap.getTilePosFromTileGridIndex(mDestinationTileGridIndex);
                            destinationIndexX = destinationPosition.x;
                            destinationIndexY = destinationPosition.y;
                        } else {
                            Point destinationPosition = (Point) mPathNodes.elementAt(mCurrentPathNode - 1);
                            mDestinationTileGridIndex = mMap.getTileGridIndexForTilePos(destinationPosition.x, destinationPosition.y);
                            destinationIndexX = destinationPosition.x;
                            destinationIndexY = destinationPosition.y;
                        }
                        float offsetX = (destinationIndexX - currentPosition.x) * (float) mMap.mTileWidth * mPathProgress;
                        float offsetY = (destinationIndexY - currentPosition.y) * (float) mMap.mTileHeight * mPathProgress;
                    
                        // A locked enemy only moves along its animation's axis, always in the
                        // positive direction.
                        if (isDirectionLocked) {
							if( mTargetAnimationId == AnimationController.kMoveE)
							{
								if (offsetX > 0.0F)
									mX += offsetX;
								else
									mX += -offsetX;
							}else if (mTargetAnimationId == AnimationController.kMoveS)
							{
								if(offsetY > 0.0F)
								{
									mY += offsetY;
								}else
								{
									mY += -offsetY;
								}
							}
                    	
                        }else {
                        	mX += offsetX;
                            mY += offsetY;
                        }

                        if (!isDirectionLocked) {
                            // Facing comes from the tile step and is reversed while backing up;
                            // for example, a destination to the east that is being walked away
                            // from gives West.
                            if (destinationIndexX > currentPosition.x) {
                                mMovementDirection = isPathProgressingForward ? tDirection.kDirection_East : tDirection.kDirection_West;
                            } else if (destinationIndexX < currentPosition.x) {
                                mMovementDirection = isPathProgressingForward ? tDirection.kDirection_West : tDirection.kDirection_East;
                            } else if (destinationIndexY > currentPosition.y) {
                                mMovementDirection = isPathProgressingForward ? tDirection.kDirection_South : tDirection.kDirection_North;
                            } else {
                                mMovementDirection = isPathProgressingForward ? tDirection.kDirection_North : tDirection.kDirection_South;
                            }
                        }
					
                    }
                }
            }
        } else {
            mState = tEnemyState.kEnemyState_Death;
			
            mMap.notifyEnemyHasBeenKilled(this);
            if (mIsMovementSoundPlaying) {
                mIsMovementSoundPlaying = false;
            }

            // The payout is five times the class resources when Can.MULTIPLY_PAYOUT_BY_5 is set.
            if(Can.MULTIPLY_PAYOUT_BY_5)
			{
				mMap.mPlayer.mResources += mEnemyClass.mResources * 5;
			}
			else
			{
				mMap.mPlayer.mResources += mEnemyClass.mResources;
			}
            mMap.addScore(mEnemyClass.mScore);
        }
		
		// West reuses east when mirroring, since playAnimation flips it.
		if (!isDirectionLocked) {
			if(tDirection.kDirection_North.toInt() == mMovementDirection.toInt()) {
				mTargetAnimationId = AnimationController.kMoveN;
			} else if(tDirection.kDirection_East.toInt() == mMovementDirection.toInt()) {
				mTargetAnimationId = AnimationController.kMoveE;
			} else if(tDirection.kDirection_South.toInt() == mMovementDirection.toInt()){
				mTargetAnimationId= AnimationController.kMoveS;
			} else if(tDirection.kDirection_West.toInt() == mMovementDirection.toInt()){
				mTargetAnimationId= mEnemyClass.mMirrorHorizontal ? AnimationController.kMoveE : AnimationController.kMoveW;
			}
		
		} else {
			// Air enemies in the locked state keep the coordinate off their axis from before this
			// update, so they travel in a straight line.
			if (tEnemyType.kEnemyType_Air == mEnemyClass.mType )
			{
				if (mTargetAnimationId == AnimationController.kMoveE) {
					mY  = previousY ;
				}else if (mTargetAnimationId == AnimationController.kMoveS) {
					mX = previousX ;
				}
			}
		}
		
		
		// Air enemies keep the direction chosen on their first update
		if( tEnemyType.kEnemyType_Air == mEnemyClass.mType)
		{
				// The lock is set at the end of the call, so the first update still picks an air
				// enemy's facing and animation.
				isDirectionLocked = true;
		}
    }

    /**
     * Returns true when the death fade has finished or the enemy has reached the goal.
     */
    public boolean updateWithElapsedTime(float elapsedTime) {
        boolean isDead = false;
		
        // Steps under a millisecond are skipped, except while no animation has been chosen yet, as
        // after construction or loading.
        if (elapsedTime < 0.001F && mTargetAnimationId != AnimationController.kNoAnim) {
            return isDead;
        }
        float inputElapsedTime  = elapsedTime;
        mAppliedEffects = tEffectType.kEffectType_None;
        // Walks backwards, so removing the current effect does not skip the next one.
        for (int i = mEffectList.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) mEffectList.elementAt(i);
            effect.mTimeRemaining -= elapsedTime;
            if (effect.mProjectileClass.mEffectType == tEffectType.kEffectType_Slow) {
                mSlowEffect = effect;
                // Each slow multiplies the time step: intensities of 0.4 and 0.5 leave 0.6 * 0.5 =
                // 0.3 of it.
                inputElapsedTime *= 1.0F - effect.mProjectileClass.getProjectileTechLevel(effect.mTowerTechLevelIndex).mEffectIntensity;
                mAppliedEffects = tEffectType.kEffectType_Slow;
            } else if (effect.mProjectileClass.mEffectType == tEffectType.kEffectType_Flash) {
                mFlashTimer -= elapsedTime;
                // The flash timer wraps into the range up to kFlashSpeed; for example, -0.05
                // becomes 0.15.
                while (mFlashTimer < 0.0F) {
                    mFlashTimer += kFlashSpeed;
                }
            }
            if (effect.mTimeRemaining <= 0.0F) {
                if (effect.mProjectileClass.mEffectType == tEffectType.kEffectType_Slow) {
                    mSlowEffect = null;
                    mAppliedEffects = tEffectType.kEffectType_None;
                }
                mEffectList.removeElement(effect);
            }
        }
        // The slowed time drives all three states.
        if (mState == tEnemyState.kEnemyState_Move) {
            updateMoveStateWithElapsedTime(inputElapsedTime);
        } else if (mState == tEnemyState.kEnemyState_Death) {
            isDead = updateDeathStateWithElapsedTime(inputElapsedTime);
        } else if (mState == tEnemyState.kEnemyState_Goal) {
            isDead = updateGoalStateWithElapsedTime(inputElapsedTime);
        }
        return isDead;
    }

    /**
     * Picks a death animation by facing, falling back to kDeathE. Returns true once the fade has
     * finished.
     */
    boolean updateDeathStateWithElapsedTime(float elapsedTime) {
        mTargetAnimationLoop = false;
        if (mMovementDirection == tDirection.kDirection_North) {
            mTargetAnimationId = AnimationController.kDeathN;
        } else if (mMovementDirection == tDirection.kDirection_East) {
            mTargetAnimationId = AnimationController.kDeathE;
        } else if (mMovementDirection == tDirection.kDirection_South) {
            mTargetAnimationId = AnimationController.kDeathS;
        } else if (mMovementDirection == tDirection.kDirection_West) {
            mTargetAnimationId = mEnemyClass.mMirrorHorizontal ? AnimationController.kDeathE : AnimationController.kDeathW;
        }
        // The fallback to kDeathE is checked only while the chosen animation is not already the
        // current one.
        if (mCurrentAnimationId != mTargetAnimationId && !mAnimationController.DoesAnimationExist(mTargetAnimationId)){
            mTargetAnimationId = AnimationController.kDeathE;
        }
        int animationFrameCount = mAnimationController.getFrameCountForAnimationWithId(mTargetAnimationId);
        if (animationFrameCount == 0) {
            mTargetAnimationId = AnimationController.kDeathE;
            animationFrameCount = mAnimationController.getFrameCountForAnimationWithId(mTargetAnimationId);
        }
        // The decay runs only while the last frame is held, which playAnimation does because death
        // animations do not loop.
        if(mAnimFrame == animationFrameCount - 1){
            mDecayTimer -= elapsedTime;
            // Opacity follows the last second of the timer; for example, a timer of 0.5 gives a
            // transparency of 127.
            if (mDecayTimer < 1.0F) {
                mDecayTimer = Math.max(mDecayTimer, 0.0F);
                mTransparency = (int) (255F * mDecayTimer);
            }
        }
        // Once half the death frames have played, a ground enemy gets mRenderFirst.
        if(mAnimFrame >= animationFrameCount / 2 && mEnemyClass.mType != tEnemyType.kEnemyType_Air){
            mRenderFirst = true;
        }
        if(mDecayTimer <= 0.0F){
            return true;
        }
        return false;
    }
}
