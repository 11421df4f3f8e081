/*
 * Models a tower that picks, turns toward and damages enemies on the map, with
 * updateWithElapsedTime running it as a three-state machine. In the idle state it scans mMap's
 * enemy list for the weakest living enemy inside its ring-shaped range, and it switches to attack
 * once that enemy lies within its field of view. The attack state re-checks range on each tick
 * and, when the reload timer runs out, either launches a projectile through the map or subtracts
 * damage directly. initiateUpgrade charges the player and runs one zero-time update, so the
 * upgrade state advances the tech level at once. mTechLevel caches the entry at mTechLevelIndex
 * and must be reloaded whenever the index changes; after loading, restoreTargetFromEnemyList turns
 * the saved target ID back into a reference.
 */
import java.util.Vector;

public class Tower extends Entity {
    public static final int kDefaultCapacityOfCachedEnemiesInTowerAttackRange = 30;
    /**
     * Subtracted from the splash damage range to get the extra distance a parabolic shot's
     * predicted target may lie outside the attack ring; for example, a splash range of 20 gives a
     * tolerance of 12.
     */
    public static final float kPredictionTolerance = 8.0f;
    
    /**
     * Rebuilt from scratch on every idle scan and holds every living enemy inside the ring between
     * the minimum and maximum attack radius, not only the chosen target.
     */
    Vector  mEnemiesWithinAttackRange;
    TowerClass 	mTowerClass;
    Enemy		mTarget;
    Map         mMap;
    TechLevel mTechLevel;
    
    Color		mColor;
    /**
     * Saved in place of the mTarget reference during serialization; 0 means no target, and
     * restoreTargetFromEnemyList resolves it after loading.
     */
    int mTargetUniqueID;
    /**
     * Sprite frame index derived from mOrientationAngle in 30 degree steps (0 to 11, or 0 to 6
     * when mirrored); for some towers rendering overwrites it with the current animation frame.
     */
    int			mDiscretizedAngle;
    int			mFakeDiscretizedAngle;
    /**
     * Same step index as mDiscretizedAngle but taken before mirroring, so launchProjectile can
     * pick missile frames for all 12 directions.
     */
    int			mProjectileAngle;
    int			mLightningProjectileAngle;
    int			mMirrorType;
    int			mMirrorTypeNone;
    // a tTowerState value
    int			mState;
    /**
     * Counts down while rendering; while it is above half the display time the attack animation is
     * drawn instead of the idle one.
     */
    float		mFireAnimTimer;
    /**
     * Seconds until the next shot; updateWithElapsedTime clamps it at 0, and a shot is allowed
     * once it falls to 0.001 or below.
     */
    float		mReloadTimer;
    float		mOrientationAngle;
    float		mFakeOrientationAngle;
    float		mAnimTimer;
    
    int			mTechLevelIndex;
    int mAnimFrame;
    boolean		mHasBeenSimulated;
    boolean		mShowFireAnim;
    boolean     mTargetWithinLineOfSight;
    boolean     mRemoveFromList;
    boolean mIsAttackSoundPlaying;
    int mLightningOffsetY;
    int mLightningRenderY;
    long currentSoundLengthInMillis = 0;
    long currentSoundStartTime = 0;
    private long lastCleanupTime = 0;
    private static long cleanupThreshold = 3000;
    
    public Tower(TowerClass towerClass, Map map) {
        super(towerClass);
        mTowerClass = towerClass;
        mMap = map;
        mTarget = null;
        mEnemiesWithinAttackRange = new Vector();
        mTechLevelIndex = 0;
        mState = tTowerState.kTowerState_Idle;
        mMirrorType = tMirrorType.kMirrorType_None;
        mMirrorTypeNone = tMirrorType.kMirrorType_None;
        mOrientationAngle = 180;
        mFakeOrientationAngle = 180;
        mDiscretizedAngle = 0;
        mFakeDiscretizedAngle = 0;
        mProjectileAngle = 0;
        mLightningProjectileAngle = 0;
        mFireAnimTimer = 0.0f;
        mLightningOffsetY = 15;
        mLightningRenderY = 10;
        mAnimTimer = 0.0f;
        mAnimFrame = 0;
        mShowFireAnim = false;
        mColor = new Color();
        mColor.setR(255);
        mColor.setG(255);
        mColor.setB(255);
        mColor.setA(255);
        mHasBeenSimulated = false;
        mRemoveFromList = false;
        mIsAttackSoundPlaying = false;
        mType = kEnemyType;
        // With the starting angle of 180, this gives (180 + 15) / 30 = 6 and no mirroring, because
        // mirroring needs an index above 6.
        computeDiscretizedAngle();
        mTechLevel = (TechLevel)mTowerClass.mTechLevels.elementAt(mTechLevelIndex);
        // Towers that cannot turn start out treating their target as in view; turning towers must
        // first rotate within the field of view.
        mTargetWithinLineOfSight = (!(mTechLevel.mTurnSpeed > 0.001f));        
    }
    
    /**
     * Makes one pass over the map's enemies, records each living enemy whose squared distance lies
     * in the ring between the squared minimum and maximum radius, and returns the one with the
     * lowest health, or null if there is none. Squared distances avoid a square root for the ring
     * test. Because the comparison is strict, the first enemy found wins a tie; for example, with
     * healths 50, 30 and 30 in range, the first 30 is returned.
     */
    public Enemy cacheAliveEnemiesWithinAttackRange() {
        Enemy enemy = null;
        Enemy bestCandidate = null;
        float distanceSquared = 0.0f;
        float smallestHealth = Float.MAX_VALUE;
        float predictedDistanceSquared = 0.0f;
        mEnemiesWithinAttackRange.removeAllElements();
        
        for(int idx = 0; idx < mMap.mEnemyList.size(); idx++) {
            enemy = mMap.mEnemyList.elementAt(idx);
            if(enemy.mHealth > 0.0f) {
                distanceSquared = (((enemy.mX - mX) * (enemy.mX - mX)) + ((enemy.mY - mY) * (enemy.mY - mY)));
                if((distanceSquared <= mTechLevel.mAttackRadiusSquared) && (distanceSquared >= mTechLevel.mMinAttackRadiusSquared)) {
                    mEnemiesWithinAttackRange.addElement(enemy);
                    // A skipped parabolic candidate stays in mEnemiesWithinAttackRange; continue
                    // only prevents it from becoming the best candidate.
                    if(enemy.mHealth < smallestHealth) {
                        // Parabolic projectile: skip targets predicted to leave the attack range before impact
                        if((mTechLevel.mProjectileClass != null) && (mTechLevel.mProjectileClass.mType == tProjectileType.kProjectileType_Parabolic)) {
                            float timeToImpact = mTechLevel.mProjectileClass.mTimeToImpact + mTechLevel.mProjectileSpawnDelay;
                            CGPoint predictedEnemyPosition = new CGPoint();
                            enemy.predictPositionInElapsedTime(timeToImpact, predictedEnemyPosition);
                            // Splash damage lets the shell still hit near the ring's edge, so the
                            // ring is widened by the splash range minus kPredictionTolerance; it
                            // is never narrowed, because of the 0 floor.
                            float predictionTolerance = Math.max(mTechLevel.mSplashDamageRange - kPredictionTolerance, 0.0f);
                            predictedDistanceSquared = ((predictedEnemyPosition.x - mX) * (predictedEnemyPosition.x - mX)) +
                                                       ((predictedEnemyPosition.y - mY) * (predictedEnemyPosition.y - mY));
                            float predictedDistance = MathUtilities.Sqrt(predictedDistanceSquared);
                            if((predictedDistance > mTechLevel.mAttackRadius + predictionTolerance) ||
                               (predictedDistance < mTechLevel.mMinAttackRadius - predictionTolerance)) {
                                continue;
                            }
                        }
                        smallestHealth = enemy.mHealth;
                        bestCandidate = enemy;
                    }
                }
            }
        }
        
        return bestCandidate;
    }
    
    // Assumes mTechLevel has already been set up for the current tower level
    float calculatePerSecondDamage(float elapsedTime) {
        // The cast truncates the random value, so the added 1.0 lets results up to the maximum
        // damage occur; for example, min 10 and max 12 draw from 10 up to below 13, which gives
        // 10, 11 or 12, and at 0.5 seconds elapsed 11 becomes 5.5.
        return (int)RandomUtilities.RANDOM_FLOAT_IN_RANGE(mTechLevel.mMinDamage, mTechLevel.mMaxDamage + 1.0f) * elapsedTime;
    }
    
    /**
     * Rounds the orientation to the nearest 30 degree step and turns it into an index from 0 to
     * 11. For example, 200 gives (200 + 15) / 30 = 7, so 7 * 30 = 210 and the index is 7; 350
     * gives 365 / 30 = 12, and 360 % 360 wraps it back to 0.
     */
    private void computeDiscretizedAngle() {
        int kDiscretizedOrientationAngle = 30;
        int kComplementaryAngles = 6;
        mDiscretizedAngle = (int)mOrientationAngle;
        mDiscretizedAngle = (((mDiscretizedAngle + (kDiscretizedOrientationAngle/2)) / 
                              kDiscretizedOrientationAngle) * kDiscretizedOrientationAngle) % 360;
        mDiscretizedAngle /= kDiscretizedOrientationAngle;
        mProjectileAngle = mDiscretizedAngle;
        
        // With horizontal mirroring, indices 7 to 11 reuse frames 5 to 1 and are drawn flipped, so
        // only frames 0 to 6 are needed. For example, index 7 becomes 6 - (7 - 6) = 5 with
        // mMirrorType horizontal. mProjectileAngle was copied before this step and keeps the unmirrored
        // index.
        if((mTowerClass.mMirrorHorizontal == true) && (mDiscretizedAngle > kComplementaryAngles)) {
            mMirrorType = tMirrorType.kMirrorType_Horizontal;
            mDiscretizedAngle = kComplementaryAngles - (mDiscretizedAngle - kComplementaryAngles);
        } else {
            mMirrorType = tMirrorType.kMirrorType_None;
        }
    }
    
    /**
     * Runs the same 30 degree rounding as computeDiscretizedAngle on mFakeOrientationAngle with no
     * mirroring step, and stores the index in mLightningProjectileAngle as well;
     * updateWithElapsedTime uses it instead of computeDiscretizedAngle for tower class ID 4.
     */
    private void computeFakeDiscretizedAngle() {
        int kDiscretizedOrientationAngle = 30;
        mFakeDiscretizedAngle = (int)mFakeOrientationAngle;
        mFakeDiscretizedAngle = (((mFakeDiscretizedAngle + (kDiscretizedOrientationAngle/2)) / 
                                  kDiscretizedOrientationAngle) * kDiscretizedOrientationAngle) % 360;
        mFakeDiscretizedAngle /= kDiscretizedOrientationAngle;
        mLightningProjectileAngle = mFakeDiscretizedAngle;
        mLightningProjectileAngle = mFakeDiscretizedAngle;
    }
    
    /**
     * Returns the whole degrees between the orientation axis and the direction from the tower to
     * the enemy, as a full turn from 0 to 360 rather than 0 to 180.
     */
    public int findAngleToEnemy(Enemy enemy) {
        CGPoint target = new CGPoint();
        target.x = enemy.mX;
        target.y = enemy.mY;
        
        Vector2f vectorFromTower = new Vector2f();
        vectorFromTower.x = target.x - mX;
        vectorFromTower.y = target.y - mY;
        vectorFromTower.normalize();
        float vectorOrientationAngle = vectorFromTower.computeAngleBetweenVector(Vector2f.orientationAxis());
        // computeAngleBetweenVector gives only the unsigned angle, so a counterclockwise direction
        // is mirrored to 2 pi minus that angle to tell the two sides of the axis apart.
        if(vectorFromTower.isCounterClockwiseToVector(Vector2f.orientationAxis()) == true) {
            vectorOrientationAngle = MathUtilities.kTwoPI - vectorOrientationAngle;
        }
        return (int)MathUtilities.RADIANS_TO_DEGREES(vectorOrientationAngle);
    }
    
    /**
     * Returns false without changing anything when the tower is already at its last tech level or
     * the player cannot afford the next one. Otherwise it takes the cost (unless
     * Can.NO_UPGRADE_COSTS is set), drops any attack target and runs a zero-time update, and that
     * update completes the upgrade straight away.
     */
    public boolean initiateUpgrade() {
        TechLevel nextLevel = null;
        
        if((mTechLevelIndex + 1) < mTowerClass.mTechLevels.size()) {
            nextLevel = (TechLevel)mTowerClass.mTechLevels.elementAt(mTechLevelIndex + 1);
            if(mMap.mPlayer.mResources >= nextLevel.mCost) {
                if(Can.NO_UPGRADE_COSTS == false) {
                    mMap.mPlayer.mResources -= nextLevel.mCost;
                }
                if(mState == tTowerState.kTowerState_Attack) {
                    // The tower returns to idle after upgrading and must pick a target again with
                    // the new range and stats.
                    mTarget = null;
                }
                
                mState = tTowerState.kTowerState_Upgrade;
                updateWithElapsedTime(0.0f);
                
                return true;
            }
        }
        
        return false;
    }
    
    public void launchProjectile() {
        CGPoint muzzlePointInWorldSpace = new CGPoint();
        // Looks up the muzzle tag point for the current frame in the sprite entry 13 plus the tech
        // level index, and falls back to entry 10 plus the index when the first lookup fails.
        if(!mClass.mSprite.getTagPointPosRelativeToAnchorWithName("attack01", (13 + mTechLevelIndex), mDiscretizedAngle, muzzlePointInWorldSpace))
            mClass.mSprite.getTagPointPosRelativeToAnchorWithName("attack01", (10 + mTechLevelIndex), mDiscretizedAngle, muzzlePointInWorldSpace);
        // Mirrored frames are drawn flipped, so the muzzle offset must be flipped horizontally to
        // match.
        if(mMirrorType == tMirrorType.kMirrorType_Horizontal) {
            muzzlePointInWorldSpace.x = -muzzlePointInWorldSpace.x;
        }

        // A parabolic shell is aimed at a ground point instead of the enemy: the enemy's position
        // after the flight time plus spawn delay is turned into an offset from the tower, clampTo
        // is applied with the minimum and maximum attack radius, and the result is shifted back
        // into world coordinates.
        if (mTechLevel.mProjectileClass.mType == tProjectileType.kProjectileType_Parabolic) {
            CGPoint predictedTargetPosition = new CGPoint();
            float timeToImpact = mTechLevel.mProjectileClass.mTimeToImpact + mTechLevel.mProjectileSpawnDelay;
            mTarget.predictPositionInElapsedTime(timeToImpact, predictedTargetPosition);
            Vector2f targetPos = new Vector2f(predictedTargetPosition.x, predictedTargetPosition.y);
            targetPos.x -= mX;
            targetPos.y -= mY;
            targetPos.clampTo(mTechLevel.mMinAttackRadius, mTechLevel.mAttackRadius);
            targetPos.x += mX;
            targetPos.y += mY;
            Projectile projectile = new Projectile(mTechLevel.mProjectileClass, mMap, this, targetPos);
            projectile.mX = mX + muzzlePointInWorldSpace.x;
            projectile.mY = mY + muzzlePointInWorldSpace.y;
            mMap.addProjectile(projectile);
            projectile = null;
        } else if (mTowerClass.mID == 2) {
            Projectile projectile = new Projectile( mTechLevel.mProjectileClass,  mMap, this, mTarget);
            
            // Map the 12 discrete tower angles onto the missile's 8 frames
            switch (mProjectileAngle) {
                case 0:
                    projectile.setFrameForMissile(mProjectileAngle, mMirrorTypeNone);
                    break;
                case 1:
                case 2:
                    projectile.setFrameForMissile(1, mMirrorTypeNone);
                    break;
                case 3:
                    projectile.setFrameForMissile(2, mMirrorTypeNone);
                    break;
                case 4:
                case 5:
                    projectile.setFrameForMissile(3, mMirrorTypeNone);
                    break;
                case 6:
                    projectile.setFrameForMissile(4, mMirrorTypeNone);
                    break;
                case 7:
                case 8:
                    projectile.setFrameForMissile(5, mMirrorTypeNone);
                    break;
                case 9:
                    projectile.setFrameForMissile(6, mMirrorTypeNone);
                    break;
                case 10:
                case 11:
                    projectile.setFrameForMissile(7, mMirrorTypeNone);
                    break;
                default:
                    projectile.setFrameForMissile(0, mMirrorTypeNone);
                    break;
            }
            projectile.mX = mX;
            projectile.mY = mY;
            mMap.addProjectile(projectile);
            projectile = null;
        } else {
            Projectile projectile = new Projectile(mTechLevel.mProjectileClass, mMap, this, mTarget);
            projectile.mX = mX + muzzlePointInWorldSpace.x;
            projectile.mY = mY + muzzlePointInWorldSpace.y;
            mMap.addProjectile(projectile);
            projectile = null;
        }
    }

    /**
     * Adds the elapsed time to mAnimTimer and advances one frame per full animation interval, so a
     * large step can skip several frames. A looping animation wraps the frame with modulo. A
     * one-shot animation that runs past its last frame returns true and resets the timer and frame
     * to 0. For example, with an interval of 0.1, a timer of 0.05 and 0.27 elapsed, the frame
     * advances by 3 and 0.02 remains.
     */
    public boolean playAnimation(MapGraphics mapG, int animationID, float elapsedTime, boolean animateForever) {
        boolean animationFinished = false;
        int frameCount = mAnimationController.getFrameCountForAnimationWithId(animationID);
        Animation animation = mAnimationController.getAnimationForAnimationWithId(animationID);
        
        mAnimTimer += elapsedTime;
        
        while(mAnimTimer >= animation.mInterval) {
            mAnimTimer -= animation.mInterval;
            mAnimFrame += 1;
        }
        
        if(animateForever) {
            mAnimFrame %= frameCount;
        } else {
            if(mAnimFrame >= frameCount) {
                mAnimFrame = frameCount - 1;
                animationFinished = true;
                mAnimTimer = 0.0f;
                mAnimFrame = 0;
            }
        }
        
        return animationFinished;
    }

    public void renderWithElapsedTime(MapGraphics mapG, float elapsedTime) {
        try {
            boolean animationFinished = false;
            // The countdown runs on every render call, regardless of whether the update code is
            // running.
            mFireAnimTimer -= elapsedTime;
            int idleAnimationID = 0;
            int attackAnimationID = 0;
            
            // This matches the window set when firing: twice the projectile's or the tower's
            // display time, falling back to the reload speed when that is nearly 0.
            float displayTime = mTechLevel.mProjectileClass != null ? mTechLevel.mProjectileClass.mDisplayTime * 2.0f : mTechLevel.mFireDisplayTime * 2.0f; 
            if(displayTime < 0.001f) {
                displayTime = mTechLevel.mReloadSpeed;
            }
            
            // For towers that fire projectiles without turning and without a projectile display
            // time, the frame index comes from playing the attack or idle animation instead of
            // from the orientation. For example, with a window of 0.4 seconds, the attack
            // animation plays while the timer is between 0.2 and 0.4.
            if((mTechLevel.mProjectileClass != null) && (mTechLevel.mTurnSpeed == 0.0f) && (mTechLevel.mProjectileClass.mDisplayTime < 0.001f)) {
                if(mFireAnimTimer > displayTime * 0.5f) {
                    attackAnimationID = mTowerClass.getAttackAnimationIdForTechLevel(mTechLevelIndex);
                    animationFinished = playAnimation(mapG, attackAnimationID, elapsedTime, false);
                    mDiscretizedAngle = mAnimFrame;
                    // Clearing mFireAnimTimer ends the attack half early, so the next frame goes
                    // back to the idle animation and does not replay the one-shot attack.
                    if(animationFinished) {
                        mAnimTimer = 0.0f;
                        mAnimFrame = 0;
                        mFireAnimTimer = 0.0f;
                    }
                } else {
                    idleAnimationID = mTowerClass.getIdleAnimationIdForTechLevel(mTechLevelIndex);
                    animationFinished = playAnimation(mapG, idleAnimationID, elapsedTime, true);
                    mDiscretizedAngle = mAnimFrame;
                }
            } 
            
            // Draws the attack animation during the first half of the fire window and the idle
            // animation afterwards, both using the current frame index and mirror mode.
            if(mFireAnimTimer > displayTime * 0.5f)  {
                attackAnimationID = mTowerClass.getAttackAnimationIdForTechLevel(mTechLevelIndex);
                mAnimationController.renderWithAnimation(mapG, attackAnimationID, mDiscretizedAngle, mColor, mX, mY, 0.0f, 1.0f, true, mMirrorType);
            } else {
                idleAnimationID = mTowerClass.getIdleAnimationIdForTechLevel(mTechLevelIndex);
                mAnimationController.renderWithAnimation(mapG, idleAnimationID, mDiscretizedAngle, mColor, mX, mY, 0.0f, 1.0f, false, mMirrorType);
            }
       } catch(NullPointerException npe) {
            System.out.println("***************************************************");
            System.out.println("Tower.renderWithElapsedTime: NULL POINTER EXCEPTION");
            System.out.println(":: Error: " + npe.getMessage());
            System.out.println(":: mAnimationController = " + mAnimationController);
            System.out.println(":: mTowerClass = " + mTowerClass);
            System.out.println(":: mTechLevel = " + mTechLevel);
            System.out.println(":: mTechLevel.mProjectileClass = " + mTechLevel.mProjectileClass);
            System.out.println(":: mTechLevel.mFireDisplay = " + mTechLevel.mFireDisplayTime);
            npe.printStackTrace();
        } catch (Exception exception) {
            // Do nothing!
        }
    }
    
    /**
     * Run after loading, once the enemies exist, to turn the saved target ID back into a
     * reference. If several enemies share the ID, the last match wins; if none match, mTarget is
     * left unchanged.
     */
    public void restoreTargetFromEnemyList(Vector enemies) {
        if(mTargetUniqueID != 0) {
            for(int idx = 0; idx < enemies.size(); idx++) {
                Enemy potentialTarget = (Enemy)enemies.elementAt(idx);
                if(potentialTarget.mUniqueID == mTargetUniqueID) {
                    mTarget = potentialTarget;
                }
            }
        }
    }
    
    /**
     * Each SERIALIZE result is assigned back, so one sequence serves both saving and loading, and
     * the field order must stay the same in both directions. The target is stored only as its
     * unique ID, or 0 when there is none.
     */
    public void serializeWithBinaryFile(GameState gameState) {
        super.serializeWithBinaryFile(gameState);
        
        mState = gameState.SERIALIZE(mState);
        mFireAnimTimer = gameState.SERIALIZE(mFireAnimTimer);
        mOrientationAngle = gameState.SERIALIZE(mOrientationAngle);
        mTechLevelIndex = gameState.SERIALIZE(mTechLevelIndex);
        mShowFireAnim = gameState.SERIALIZE(mShowFireAnim);
        mTargetWithinLineOfSight = gameState.SERIALIZE(mTargetWithinLineOfSight);
        mReloadTimer = gameState.SERIALIZE(mReloadTimer);
        mRemoveFromList = gameState.SERIALIZE(mRemoveFromList);
        mHasBeenSimulated = gameState.SERIALIZE(mHasBeenSimulated);
        mTargetUniqueID = gameState.SERIALIZE((mTarget != null) ? mTarget.mUniqueID : 0);
        
        // mTechLevel is not stored, so it is looked up again from the restored index.
        if(gameState.isLoading()) {
            mTechLevel = (TechLevel)mTowerClass.mTechLevels.elementAt(mTechLevelIndex);
        }
    }
    
    public void setColor(int r, int g, int b, int a) {
        mColor.setR(r);
        mColor.setG(g);
        mColor.setB(b);
        mColor.setA(a);
    }
    
    /**
     * Drops the target and goes back to idle when the target is dead, outside the attack ring, or
     * (for parabolic shells) predicted to end up outside the ring widened by the splash tolerance.
     * Otherwise it turns the tower if it can turn, and fires when the target is in view and the
     * reload timer has expired. Any exception is printed and the tower stays in its current state
     * for that tick.
     */
    void updateAttackStateWithElapsedTime(float elapsedTime) {
        try {
            boolean targetLost = false;
            float distanceToEnemy = 0.0f;
            CGPoint enemyPosition = new CGPoint();
            
            if(mTarget.mHealth > 0.0f) {
                distanceToEnemy = MathUtilities.Sqrt(MathUtilities.SQUARE(mTarget.mX - mX) + MathUtilities.SQUARE(mTarget.mY - mY));
                if((distanceToEnemy > mTechLevel.mAttackRadius) || (distanceToEnemy < mTechLevel.mMinAttackRadius)) {
                    targetLost = true;
                } else {
                    if(mTechLevel.mTurnSpeed > 0.001f) {        
                        updateOrientationAngle(elapsedTime);
                    }
                    
                    if((mTechLevel.mProjectileClass != null) && (mTechLevel.mProjectileClass.mType == tProjectileType.kProjectileType_Parabolic)) {
                        float timeToImpact = mTechLevel.mProjectileClass.mTimeToImpact + mTechLevel.mProjectileSpawnDelay;
                        // If no prediction can be made, the target is given up; the
                        // predicted-distance check below still runs on whatever position was
                        // produced.
                        if(mTarget.predictPositionInElapsedTime(timeToImpact, enemyPosition) == false) {
                            targetLost = true;
                        }
                        
                        float predictionTolerance = Math.max(mTechLevel.mSplashDamageRange - kPredictionTolerance, 0.0f);
                        
                        float predictedDistanceToEnemy = MathUtilities.Sqrt(MathUtilities.SQUARE(enemyPosition.x - mX) + MathUtilities.SQUARE(enemyPosition.y - mY));
                        if((predictedDistanceToEnemy > mTechLevel.mAttackRadius + predictionTolerance) ||
                           (predictedDistanceToEnemy < mTechLevel.mMinAttackRadius - predictionTolerance)) {
                           targetLost = true;
                        }
                    }
                    
                    if((mTargetWithinLineOfSight == true) && (mReloadTimer <= 0.001f) && !targetLost) {
                        mReloadTimer = mTechLevel.mReloadSpeed;
                        
                        float fireDisplayTime = mTechLevel.mProjectileClass != null ? mTechLevel.mProjectileClass.mDisplayTime : mTechLevel.mFireDisplayTime;
                        // A display time shorter than one tick is raised to the tick length, so
                        // the fire window covers at least the frame in which the shot happens.
                        if(fireDisplayTime > 0.0f && fireDisplayTime < elapsedTime) {
                            fireDisplayTime = elapsedTime;
                        }
                        float displayTime = fireDisplayTime * 2.0f;
                        
                        // The animation is restarted only if the previous fire window has already
                        // run out, so rapid shots do not restart it in the middle.
                        if(mFireAnimTimer < 0.001f) {
                            mFireAnimTimer = displayTime > 0.001f ? displayTime : mTechLevel.mReloadSpeed;
                            mAnimTimer = 0.0f;
                            mAnimFrame = 0;
                        }
                        
                        if(mTechLevel.mProjectileClass != null) {
                            launchProjectile();
                        } else {
                            // Without a projectile, damage is applied at once: every other enemy
                            // within splash range of the target takes the damage times the splash
                            // modifier, then the target takes the full amount.
                            float perSecondDamage = calculatePerSecondDamage(elapsedTime);
                            
                            if(mTechLevel.mSplashDamageModifier > 0.0f) {
                                float distanceBetweenSplashedEntity = 0.0f;
                                Enemy enemy = null;
                                for(int idx = 0; idx < mMap.mEnemyList.size(); idx++) {
                                    enemy = mMap.mEnemyList.elementAt(idx);
                                    if(enemy != mTarget) {
                                        distanceBetweenSplashedEntity = MathUtilities.Sqrt(MathUtilities.SQUARE(mTarget.mX - enemy.mX) + MathUtilities.SQUARE(mTarget.mY - enemy.mY));
                                        if(distanceBetweenSplashedEntity <= mTechLevel.mSplashDamageRange) {
                                            enemy.mHealth -= perSecondDamage * mTechLevel.mSplashDamageModifier;
                                            enemy.mShowHealth = true;
                                        }
                                    }
                                }
                            }
                            
                            mTarget.mHealth -= perSecondDamage;
                            mTarget.mShowHealth = true;
                        }
                    }
                }
            } else {
                targetLost = true;
            }
    
            if(targetLost) {
                mTarget = null;
                mState = tTowerState.kTowerState_Idle;
                // Restores the same line-of-sight starting value as the constructor, so a turning
                // tower must rotate into view again before its next attack.
                mTargetWithinLineOfSight = (!(mTechLevel.mTurnSpeed > 0.001f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Picks the weakest enemy in range and turns toward it, using the real orientation when the
     * tower has a turn speed and the separate 310 degree per second orientation otherwise. It
     * switches to attack only once the target is inside the field of view; if not, it drops the
     * target, so the next idle tick chooses again while the tower keeps turning.
     */
    void updateIdleStateWithElapsedTime(float elapsedTime) {
        if (mIsAttackSoundPlaying) {
            mIsAttackSoundPlaying = false;
        }
        
        Enemy enemy = null;
        
        boolean isEnemyInAttackRange = mEnemiesWithinAttackRange.size() > 0;
        
        enemy = cacheAliveEnemiesWithinAttackRange();
        if(enemy != null) {
            mTarget = enemy;
            if(mTechLevel.mTurnSpeed > 0.001f) {
                updateOrientationAngle(elapsedTime);
            } else {
                updateFakeOrientationAngle(elapsedTime);
            }
            
            if(mTargetWithinLineOfSight == true) {
                mState = tTowerState.kTowerState_Attack;
            } else {
                mTarget = null;
            }
        }
    }

    /**
     * Tests the field of view against the difference before turning, then turns by at most turn
     * speed times elapsed time, snapping to the target angle when the step would overshoot. When
     * the difference is beyond 180 degrees the direction flips to take the shorter way; for
     * example, at 350 with the enemy at 10 the difference is -340, so the tower turns positively
     * through 360, which wraps to 0.
     */
    void updateOrientationAngle(float elapsedTime) {
        float enemyRelativeAngle = findAngleToEnemy(mTarget);
        float deltaAngle = enemyRelativeAngle - mOrientationAngle;
        mTargetWithinLineOfSight = (Math.abs(deltaAngle) <= mTechLevel.mFieldOfView * 0.5f);
        boolean rotatingClockwise = deltaAngle >= 0.0f;
        
        if((deltaAngle > 180.0f) || (deltaAngle < -180.0f)) {
            rotatingClockwise = (rotatingClockwise == false);
        }
        
        float degreesToTurn = elapsedTime * mTechLevel.mTurnSpeed;
        if(degreesToTurn < Math.abs(deltaAngle)) {
            mOrientationAngle += (rotatingClockwise ? 1 : -1) * degreesToTurn;
        } else {
            mOrientationAngle = enemyRelativeAngle;
        }
        
        mOrientationAngle = MathUtilities.normalizeAngle(mOrientationAngle, 0.0f, 360.0f);
    }
    
    void updateFakeOrientationAngle(float elapsedTime) {
        float enemyRelativeAngle = findAngleToEnemy(mTarget);
        float deltaAngle = enemyRelativeAngle - mFakeOrientationAngle;
        
        mTargetWithinLineOfSight = (Math.abs(deltaAngle) <= mTechLevel.mFieldOfView * 0.5f);
        boolean rotatingClockwise = deltaAngle >= 0.0f;
        if((deltaAngle > 180.0f) || (deltaAngle < -180.0f)) {
            rotatingClockwise = (rotatingClockwise == false);
        }
        
        // Unlike updateOrientationAngle, the turn rate here is a fixed 310 degrees per second
        // rather than the tech level's turn speed.
        float degreesToTurn = elapsedTime * 310;
        if(degreesToTurn < Math.abs(deltaAngle)) {
            mFakeOrientationAngle += (rotatingClockwise ? 1 : -1) * degreesToTurn;
        } else {
            mFakeOrientationAngle = enemyRelativeAngle;
        }
        
        mFakeOrientationAngle = MathUtilities.normalizeAngle(mFakeOrientationAngle, 0.0f, 360.0f);
    }
    
    /**
     * Does not check bounds; initiateUpgrade checks them before entering this state. It ignores
     * elapsed time, so the upgrade finishes in the same call that enters it.
     */
    void updateUpgradeStateWithElapsedTime(float elapsedTime) {
        mTechLevelIndex++;
        mTechLevel = (TechLevel)mTowerClass.mTechLevels.elementAt(mTechLevelIndex);
        mState = tTowerState.kTowerState_Idle;
    }
    
    /**
     * Advances one tick and returns mRemoveFromList. The angle index is updated before the state
     * logic, so the frame drawn reflects the orientation from the previous turn step. Attack and
     * idle logic run only for ticks longer than 0.001 seconds, while the upgrade state also runs
     * on the zero-time call made by initiateUpgrade.
     */
    public boolean updateWithElapsedTime(float elapsedTime) {
        mReloadTimer -= elapsedTime;
        mReloadTimer = Math.max(mReloadTimer, 0.0f);
        
        if(elapsedTime > 0.001f) {
            mHasBeenSimulated = true;
        }
        
        if(mTowerClass.mID == 4) {
            computeFakeDiscretizedAngle();
        } else {
            computeDiscretizedAngle();
        }
        
        if(mState == tTowerState.kTowerState_Attack) {
            if(elapsedTime > 0.001f) {
                updateAttackStateWithElapsedTime(elapsedTime);
            }
        } else if(mState == tTowerState.kTowerState_Upgrade) {
            updateUpgradeStateWithElapsedTime(elapsedTime);
        } else if(mState == tTowerState.kTowerState_Idle && (elapsedTime > 0.001f)) {
            updateIdleStateWithElapsedTime(elapsedTime);
        }
        
        return mRemoveFromList;
    }
}
