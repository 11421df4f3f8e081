/*
 * A projectile fired by a tower, which moves, draws and deals damage each frame in a way set by
 * its class type: beam, bullet, parabolic or spray. The owner calls updateWithElapsedTime, which
 * counts down a spawn delay, then marks the projectile visible and hands off to an update for its
 * type; a true return tells the caller to drop it. Damage goes through applyDamageToEnemy, called
 * directly or through DoImpact. renderWithElapsedTime dispatches by type the same way but draws
 * nothing until mIsVisible is set. Update and render share mHasImpact, mAnimFrame and mIsDead.
 * Saving stores the target and tower as unique IDs, so the two restore methods must run after a
 * load to relink them.
 */
import java.util.Vector;

public class Projectile extends Entity
{

	ProjectileClass			mProjectileClass;
	Map							mMap;

	/**
	 * Saved IDs of the target and tower. They are filled only by serializeWithBinaryFile and read
	 * by the restore methods, where 0 means none.
	 */
	int		mTargetUniqueID;
	int 		mTowerUniqueID;

	float 	mScale;
	
	
	/**
	 * Arc height, added to mY only while a parabolic projectile is drawn and then taken off again,
	 * so the stored position stays on the straight ground path.
	 */
	float	mVerticalOffset;
	boolean		mIsVisible;
	int		mYOffset;

	/**
	 * Displacement for one step, not per second: the bullet update multiplies speed by elapsed
	 * time before storing it here.
	 */
	Vector2f		mVelocity;
	
	/**
	 * Fixed landing point read by the parabolic update in place of an enemy position.
	 */
	Vector2f				mTargetLocation;	
	Tower						mTower;
	Enemy						mTarget;
	/**
	 * Remaining beam lifetime, which starts at the class's mDisplayTime.
	 */
	float						mDisplayTimer;
	float						mAnimTimer;
	float						mParticleTimer;
	float						mVisibleTimer;
	/**
	 * Seconds of flight. It drives bullet acceleration, parabolic progress and the parabolic spin
	 * angle in render.
	 */
	float						mTimeToImpactTimer;
	float						mRotationSpeed;
	
	/**
	 * Draw offset, randomized only for the "projectile_flame" class; every other class keeps 0 on
	 * both axes.
	 */
	float		mTargetOffsetX;
	float		mTargetOffsetY;
	
	int						mAnimFrame;
	boolean						mHasImpact;
	boolean						mIsDead;
	boolean                     mIsDirectional;
    boolean                 mMirrorHorizontal;
    int                         mMirrorType;
    String 					mProjectileName;
    float                      mProjectileToEnemyAngle;

	/**
	 * Receives the completion flag of the death animation. Only the enemy and location
	 * constructors create it; the tower-only constructor leaves it null.
	 */
	AnimationComplete		    mAnimComplete;
	long						mAnimationStartTime;

	/**
	 * Scratch points for the bullet's swept hit test. They are allocated here once and overwritten
	 * on each bullet update.
	 */
	Point topLeft;
	Point bottomLeft;
	Point topRight;
	Point bottomRight;
	Point prevPos;
	Point pos;
	Point hitPoint;
	
	
	/**
	 * Sets mTarget after delegating, because the delegated constructor clears mTarget to null.
	 */
	public Projectile( ProjectileClass p, Map m, Tower t, Enemy targ )
	{
	    this( p, m, t );
        
        mTarget = targ;
        
        mIsDirectional = false;
        mMirrorHorizontal = false;
 
        mAnimComplete = new AnimationComplete();

	}
	
	
	/**
	 * Sets mTargetLocation after delegating for the same reason.
	 * updateParabolicProjectileWithElapsedTime reads this location, so a parabolic projectile
	 * needs this constructor or a load.
	 */
	public Projectile( ProjectileClass p, Map m, Tower t, Vector2f targetLoc )
	{
	    this( p, m, t );
	    
	    mTargetLocation = targetLoc;

	    mIsDirectional = false;
	    mMirrorHorizontal = false;
	    
	    mAnimComplete = new AnimationComplete();

	}

	
	/**
	 * Starts the projectile at its tower's position and leaves both target and target location
	 * null. With no tower, mVisibleTimer keeps its default 0, so the projectile would show on its
	 * first update.
	 */
	public Projectile( ProjectileClass p, Map m, Tower t)
	{
		super( p );
		
		
		
		mAnimComplete = null;
		mAnimationStartTime = 0;
		topLeft = new Point();
		bottomLeft = new Point();
		topRight = new Point();
		bottomRight = new Point();
		prevPos = new Point();
		pos = new Point();
		hitPoint = new Point();

		
		// Below code is to randomize the direction of spray
		// It helps us in creating random direction for spray attacks.
		if(p.mName.compareTo("projectile_flame")==0)
		{
			// Each axis falls in the range (-5, 5], because nextFloat returns a value in [0, 1).
			mTargetOffsetX = 5.0f - 10.0f * Map.sRan.nextFloat();
			mTargetOffsetY = 5.0f - 10.0f * Map.sRan.nextFloat();
		}
		
		mProjectileClass = p;
		mMap = m;
		mAnimTimer  = 0.0f;
		
		mTimeToImpactTimer = 0.0f;
		mDisplayTimer = p.mDisplayTime;
		mAnimFrame = 0;
		
		mTower = t;
		if ( mTower != null)
		{
			mX = mTower.mX;
			mY = mTower.mY;
		}
		
		prevPos.x = (int)mX;
		prevPos.y = (int)mY;
		
		mHasImpact = false;
		mIsDead = false;
		mIsVisible = false;
		mTarget = null;
		mTargetLocation = null;
		mParticleTimer = 0.0f;
		mVerticalOffset = 0.0f;
		mScale = 1.0f;
		mProjectileToEnemyAngle = 0.0f;
		
		mYOffset = 0;
		// Drawn once between the class minimum and maximum. The parabolic render multiplies it by
		// flight time to get the spin angle.
		mRotationSpeed = RandomUtilities.RANDOM_FLOAT_IN_RANGE( mProjectileClass.mMinRotationSpeed, mProjectileClass.mMaxRotationSpeed );
		mVelocity = new Vector2f();
		
		//for directional bullets
		mIsDirectional = false;
        mMirrorHorizontal = false;
        mAnimationStartTime = System.currentTimeMillis();
        mProjectileName = "";
        mAnimComplete = null;
        
        if ( mTower != null)
        {
        	// Spawn delay during which the projectile stays hidden; updateWithElapsedTime counts
        	// it down.
        	mVisibleTimer = mTower.mTechLevel.mProjectileSpawnDelay;
        }
        
	}
	



	
	
	/**
	 * Rolls one damage value between the tech level's minimum and maximum. The full value goes to
	 * enemy, and a share scaled by the splash modifier goes to each other enemy near the
	 * projectile's current position. Example: a roll of 20, modifier 0.5 and range 40 takes 10
	 * from an enemy 30 units away (900 <= 1600) and nothing from one 50 units away. mHasImpact is
	 * set even when enemy is null, so the callers' once-only guards still hold. mTower must be
	 * non-null.
	 */
	public void applyDamageToEnemy( Enemy enemy, float elapsedTime )
	{	

		float damageVal = 0;
		
		damageVal = RandomUtilities.RANDOM_FLOAT_IN_RANGE( mTower.mTechLevel.mMinDamage, mTower.mTechLevel.mMaxDamage );
		
		
		


		// A modifier at or below 0.001 counts as no splash.
		if ( mTower.mTechLevel.mSplashDamageModifier > 0.001f )
		{
			//inflict splash damage on all enemies near the target
			for ( int i = 0; i < mMap.mEnemyList.size(); i++ )
			{
				Enemy splashEnemy = mMap.mEnemyList.elementAt(i);
				if ( splashEnemy != enemy )
				{
					// Enemies at exactly 0 health still take splash damage.
					if ( splashEnemy.mHealth >= 0 )
					{
						// Compares squared distance with squared range, so no square root is
						// needed.
						if ( (mX - splashEnemy.mX)*(mX-splashEnemy.mX) + (mY-splashEnemy.mY)*(mY-splashEnemy.mY) <= mTower.mTechLevel.mSplashDamageRange*mTower.mTechLevel.mSplashDamageRange )
						{
							splashEnemy.mHealth -= damageVal * mTower.mTechLevel.mSplashDamageModifier;
							
							splashEnemy.mShowHealth = true;
						}
						
					}
				}
			}
			
		}
		
		mHasImpact = true;
		
		if ( enemy != null )
		{
			enemy.mHealth -= damageVal;
            

			
			enemy.mShowHealth = true;
			
			// An enemy holds at most one Effect of each effect type. A repeat hit refreshes the
			// duration and rebinds the effect to this class instead of stacking a second one.
			// Enemies with mSlowImmunity get no effect of any type.
			if ( mProjectileClass.mEffectType != tEffectType.kEffectType_None && !enemy.mEnemyClass.mSlowImmunity )	
			{
				
				Effect effect = null;
				for ( int i = 0; i < enemy.mEffectList.size(); i++ )
				{
					Effect existingEffect = (Effect)enemy.mEffectList.elementAt(i);
					if ( existingEffect.mProjectileClass.mEffectType == mProjectileClass.mEffectType )
					{
						effect = existingEffect;
						break;
					}
				}
				
				//if this effect isn't in the effect already on the enemy, add it
				if ( effect == null )
				{
					effect = new Effect();
					effect.mOpacity = 0; //reset opacity on particle to 0, will fade in
					enemy.mEffectList.addElement( effect );
				}
				effect.mTimeRemaining = mProjectileClass.mEffectDuration;
				effect.mProjectileClass = mProjectileClass;
				
				effect.mTowerTechLevelIndex = mTower.mTechLevelIndex;
				effect.mProjectileClassIndex = Map.getProjectileClassList().indexOf(mProjectileClass);
			}
		
		}
		
		
		
	}

	
	
	

	
	/**
	 * Needs a non-null target. Example: an unsigned angle of π/2 on the counterclockwise side
	 * comes back as 3π/2, and on the other side as π/2.
	 */
	public float findAngleToTarget( Enemy target )
	{
			Vector2f yAxis =   Vector2f.orientationAxis();
			Vector2f angleOrientation = new Vector2f();
			angleOrientation.x = target.mX - mX;
			angleOrientation.y = target.mY - mY;
			angleOrientation.normalize();
			float angle = angleOrientation.computeAngleBetweenVector(yAxis);
			mProjectileToEnemyAngle = angle;
			if(angleOrientation.isCounterClockwiseToVector( yAxis ))
			{
				// This maps the unsigned angle into 0..2π radians. mProjectileToEnemyAngle
				// keeps the unsigned value.
				angle = MathUtilities.kTwoPI - angle;
			}

			return angle;
	}
	

	



	
	/**
	 * In flight, this draws the idle frame turned toward the target; a parabolic shot is instead
	 * spun by flight time times rotation speed. After impact it draws the death animation
	 * unrotated and copies its completion flag into mIsDead, which the next update returns. That
	 * branch needs mAnimComplete to be non-null.
	 */
	public void renderBulletProjectileWithElapsedTime(MapGraphics g, float elapsedTime)
	{
		if( !mHasImpact )
		{
	
				float angle = 0;		
				
	            if( mProjectileClass.mType != tProjectileType.kProjectileType_Parabolic )
			            angle = findAngleToTarget(mTarget);
				else
					angle = mTimeToImpactTimer*mRotationSpeed;
				
				if( mIsDirectional )
				{
					mAnimationController.renderProjectileWithAnimation(g, AnimationController.kIdle, mAnimFrame, null, mX + mTargetOffsetX, mY + mTargetOffsetY, angle, mScale, true, mMirrorType);
				}
				else
				{
					mAnimationController.renderProjectileWithAnimation(g, AnimationController.kIdle, mAnimFrame, null, mX + mTargetOffsetX, mY + mTargetOffsetY, angle, mScale, true, mMirrorType);
				}
		}
		else
		{

			int orientation = (((int)RandomUtilities.RANDOM_FLOAT(Float.MAX_VALUE))%360);
			float angle = (float)Math.toRadians(0);
			
			mAnimationController.renderWithAnimation(g, AnimationController.kDeath, mAnimFrame, null, mX + mTargetOffsetX, mY + mTargetOffsetY, angle, mScale, false, mAnimComplete, 0);
            mIsDead = mAnimComplete.mIsAnimationComplete;
		}
	}

	/**
	 * Draws the emitter 30 units above the projectile, then sprites at the midpoint and quarter
	 * point toward the target, then the death animation on the target. This render call also
	 * advances the frame and deals damage, because the spray update only reports mIsDead. It needs
	 * a non-null mTarget.
	 */
	public void renderSprayProjectileWithElapsedTime(MapGraphics g, float elapsedTime)
	{
		
			
		int orientation = (((int)RandomUtilities.RANDOM_FLOAT(Float.MAX_VALUE))%360);
		float angle = (float)Math.toRadians(0);
		
		AnimationComplete dummyAnimComplete = null;
		float angleToTarget = findAngleToTarget(mTarget);
		
		int startY = (int)mY;
		
		mAnimationController.renderWithAnimation(g, AnimationController.kIdle, mAnimFrame, null, mX, mY - 30, angle, mScale, true, dummyAnimComplete, 0 );		

        mAnimationController.mSprite.renderProjectileWithAnimationFrame(g, mAnimationController.mCurrentAnimationFrame, null, (int)(mX + mTarget.mX) >> 1, (int)( startY + mTarget.mY) >> 1, angleToTarget, 0.0f, 0);
		// The quarter point is (3*start + target)/4. Example: with start x 0 and target x 100, the
		// midpoint is 50 and the tip is 25. The >> shift rounds negative sums toward minus
		// infinity.
		int tipX = (int)(mX + mX + mX + mTarget.mX) >> 2;
		int tipY = (int)(startY + startY + startY + mTarget.mY) >> 2;

		mAnimationController.mSprite.renderProjectileWithAnimationFrame( g, mAnimationController.mCurrentAnimationFrame, null, tipX, tipY, angleToTarget, 0.0f, 0);
		mAnimationController.renderWithAnimation(g, AnimationController.kDeath, mAnimFrame, null, mTarget.mX, mTarget.mY, angle, mScale, true, mAnimationController.mIsAnimationComplete, 0 );
		
		/* Animation Specific transformations Start */
		mAnimTimer += elapsedTime;
		// Large steps add several frames at once. Example: 0.25 s adds 2 frames and leaves 0.05 in
		// the timer.
		while ( mAnimTimer > 0.10f )
		{
			mAnimTimer -= 0.10f;
			mAnimFrame++;
		}
		
		// The damage lands once, on the first call that reaches frame 3 or passes it.
		if(mAnimFrame >= 3 && !mIsDead)
		{
			mIsDead = true;
			applyDamageToEnemy( mTarget, elapsedTime);
		}
		
	}
	
	/**
	 * Draws four pieces: origin, midpoint, quarter point and target. Each gets the next frame
	 * number after mAnimFrame, so the pieces animate out of phase. Beam damage is dealt in the
	 * update, not here.
	 */
	public void renderBeamProjectileWithElapsedTime(MapGraphics g, float elapsedTime)
	{
		
		int orientation = (((int)RandomUtilities.RANDOM_FLOAT(3.402823E38f))%360);
		float angle = (float)Math.toRadians(0);
		
		// local frame counter for the beam segments; the stored frame only advances once per update
		int segmentFrame = mAnimFrame;
		
		// Calls with near-zero elapsed time leave the stored frame where it is.
		if(elapsedTime > 0.001f)
			mAnimFrame++;
		AnimationComplete dummyAnimComplete = null;
		float angleToTarget = findAngleToTarget(mTarget);
		
		int startY = (int)mY;
        
        mAnimationController.renderWithAnimation(g, AnimationController.kIdle, segmentFrame++, null,mX, startY, angle, mScale, true, dummyAnimComplete, 0 );
 
		mAnimationController.renderWithAnimation(g, AnimationController.kIdle, segmentFrame++, null, (int)(mX + mTarget.mX) >> 1, (int)(startY + mTarget.mY) >> 1, angle, mScale, true, 0 );
 
		int tipX = (int)(mX + mX + mX + mTarget.mX) >> 2;  
		int tipY = (int)(startY + startY + startY + mTarget.mY) >> 2;
		
		mAnimationController.renderWithAnimation(g, AnimationController.kIdle, segmentFrame++, null, tipX, tipY, angle, mScale, true, 0 );
        
		mAnimationController.renderWithAnimation(g, AnimationController.kDeath, segmentFrame, null, mTarget.mX, mTarget.mY, angle, mScale, true, mAnimationController.mIsAnimationComplete, 0 );
	}
	
	
	/**
	 * While in flight, a second copy is first drawn on the ground path at frame 1, with a scale
	 * that moves opposite to the projectile's. Example: with mParabolicScale 0.4, mScale 0.6 at
	 * launch gives the copy 1.0, and mScale 1.0 at the apex gives it 0.6. The saved fields are
	 * then put back, so the update sees no change.
	 */
	public void renderParabolicProjectileWithElapsedTime(MapGraphics g, float elapsedTime)
	{
		if( !mHasImpact )
		{
			int savedAnimFrame = mAnimFrame;
			mAnimFrame = 1;
			float savedScale = mScale;
			mScale = 1.0f - mProjectileClass.mParabolicScale + (1.0f - mScale);
			
			renderBulletProjectileWithElapsedTime( g, elapsedTime );
			mScale = savedScale;
			mAnimFrame = savedAnimFrame;
		}
	
		// The offset is negative mid-flight, so the drawing moves to a smaller y. Taking it off
		// again afterwards keeps the stored position unchanged.
		mY += mVerticalOffset;	
		renderBulletProjectileWithElapsedTime( g, elapsedTime );
		mY -= mVerticalOffset;
	}

	public void renderWithElapsedTime(MapGraphics g, float elapsedTime)
	{
		if( mIsVisible )
		{
			if(mProjectileClass.mType == tProjectileType.kProjectileType_Beam )
			{

				renderBeamProjectileWithElapsedTime(g, elapsedTime );
			}
			else if ( mProjectileClass.mType == tProjectileType.kProjectileType_Bullet )
			{
				renderBulletProjectileWithElapsedTime(g, elapsedTime );
			}
			else if(mProjectileClass.mType == tProjectileType.kProjectileType_Parabolic )
			{
				renderParabolicProjectileWithElapsedTime(g, elapsedTime);
			}
			else if ( mProjectileClass.mType == tProjectileType.kProjectileType_Spray )
			{
				renderSprayProjectileWithElapsedTime(g, elapsedTime);
			}
		}

	}
	
	/**
	 * Scans by unique ID; if several enemies match, the last one wins. With no match, or a saved
	 * ID of 0, mTarget keeps its current value.
	 */
	public void restoreTargetFromEnemyList( Vector enemyList )
	{
		if ( mTargetUniqueID != 0 )
		{
			for ( int i = 0; i < enemyList.size(); i++ )
			{
				Enemy e = (Enemy)enemyList.elementAt(i);
				if ( e.mUniqueID == mTargetUniqueID )
				{
					mTarget = e;
				}
			}
		}
	}	
	
	/**
	 * Same relinking as for the target, applied to the tower.
	 */
	public void restoreTowerFromTowerList( Vector towerList )
	{
		if ( mTowerUniqueID != 0 )
		{
			for ( int i = 0; i < towerList.size(); i++ )
			{
				Tower t = (Tower)towerList.elementAt(i);
				if ( t.mUniqueID == mTowerUniqueID )
				{
					mTower = t;
				}
			}
		}
	}
	
	
	/**
	 * Sets mAnimComplete's flag to true, so a bullet whose render reaches its impact branch copies
	 * true into mIsDead. This needs one of the constructors that create mAnimComplete.
	 */
	public void setFrameForMissile(int frame, int mirrorType)
	{
		mAnimFrame = frame;
		mIsDirectional = true;
		mMirrorType = mirrorType;
		mAnimComplete.mIsAnimationComplete = true;

	}	
	
	/**
	 * Stores the name and mirror type, sets a fixed y offset of -15 and clears the stored enemy
	 * angle.
	 */
	public void setProjectileName(String name, int mirrorType)
	{
		mProjectileName = name;
		mYOffset = -15;
		mMirrorType = mirrorType;
		mProjectileToEnemyAngle = 0.0f;
	}
	
	/**
	 * Damage lands on the first update only, because applyDamageToEnemy sets mHasImpact. Example:
	 * mDisplayTime 0.5 with steps of 0.2 leaves 0.3, then 0.1, then -0.1, so the third call
	 * returns true. A missing target or tower ends the beam at once.
	 */
	public boolean updateBeamProjectileWithElapsedTime(float elapsedTime)
	{
		if ( !mHasImpact )
		{
			applyDamageToEnemy( mTarget, elapsedTime );
		}
			
		mAnimTimer += elapsedTime;
		mDisplayTimer -= elapsedTime;
		if ( mDisplayTimer <= 0.0f || mTarget == null || mTower == null || mTower.mRemoveFromList == true )
		{
			return true;
		}
		return false;
	}
	
	/*
	    Tests whether segment origin-dir crosses segment iStart-iEnd, using
	    fixed point parameters where 64 stands for 1.0. On a hit the crossing
	    point is stored in intersection and true is returned.
	 */
	boolean LineIntersectionTest2D( Point origin, Point dir, Point iStart, Point iEnd, Point intersection ) {
		
		// uNumerator over uDenominator gives the fraction along origin→dir at which the two lines
		// meet; the v expression below gives the fraction along iStart→iEnd.
		int uNumerator = (origin.y-iStart.y)*(iEnd.x-iStart.x)-(origin.x-iStart.x)*(iEnd.y-iStart.y);
		int uDenominator = (dir.x-origin.x)*(iEnd.y-iStart.y)-(dir.y-origin.y)*(iEnd.x-iStart.x);
		
		if( uDenominator == 0 )
		{
			return false;
		}
		
		// Dividing by 128 keeps the later multiply by 64 inside int range. It can turn a small
		// nonzero denominator into 0, which is why the check is repeated.
		uNumerator /= 128;
		uDenominator /= 128;
		
		if( uDenominator == 0 ) return false;
		
		int u = (uNumerator * 64)/uDenominator;
		// Touching an endpoint (u of 0 or 64) does not count as a hit.
		if( u <= 0 || u >= 64 )
		{
			return false;
		}
		int v = (((origin.y-iStart.y)*(dir.x-origin.x)-(origin.x-iStart.x)*(dir.y-origin.y))/128)*64;
		v /= uDenominator;
		
		if( v <= 0 || v >= 64 )
		{
			return false;
		}
		
		// Example: origin (0,0), dir (0,100), iStart (-50,50) and iEnd (50,50) give u = v = 32, so
		// the crossing point is (0, 0 + 32*100/64) = (0,50).
		intersection.x = origin.x + (u * ( dir.x - origin.x ))/64;
		intersection.y = origin.y + (u * ( dir.y - origin.y ))/64;
	
        return true;
	}
	
	/**
	 * Bullets call this with ApplyDamage false when the target is null, so the impact animation
	 * still plays but no damage is dealt.
	 */
	void DoImpact(float elapsedTime, boolean ApplyDamage)
	{
		if( !mHasImpact )
		{
			mHasImpact = true;
			// The frame is reset so the impact animation (kDeath) starts from its first frame. The
			// guard makes the damage apply only once.
			mAnimFrame = 0;
			if ( ApplyDamage )
			{
				applyDamageToEnemy( mTarget, elapsedTime);
			}
		}
	}
	
	/**
	 * The bullet homes on the target's current position each step. It snaps onto the target if the
	 * step would overshoot or the path crosses the target box, then stays pinned to the target
	 * while the impact animation plays. It ends when render sets mIsDead.
	 */
	public boolean updateBulletProjectileWithElapsedTime(float elapsedTime)
	{
		// Near-zero steps leave the bullet unchanged and alive.
		if ( elapsedTime < 0.001f )
		{
			return false;
		}

		// No target
		if ( mTarget == null )
		{
			DoImpact(elapsedTime, false);
			
			mAnimTimer += elapsedTime;
			while ( mAnimTimer > 0.10f )
			{
				mAnimTimer -= 0.10f;
				mAnimFrame++;
			}

			return mIsDead;
		}

		Vector2f               velToTarget;
		velToTarget =  null;

		if(velToTarget == null)
		{
			velToTarget = new Vector2f();
		}

		velToTarget.x = mTarget.mX - mX;
		velToTarget.y = mTarget.mY - mY;
		velToTarget.normalize();
		
		// With nonzero acceleration the speed grows from 0 by mAcceleration per second of flight,
		// up to mMaxSpeed.
		if ( MathUtilities.IS_ZERO( mProjectileClass.mAcceleration) )
		{	
			// Constant speed. Example: mMaxSpeed 200 and a step of 0.05 s move the bullet 10
			// units.
			mVelocity.x = velToTarget.x*mProjectileClass.mMaxSpeed *elapsedTime;
			mVelocity.y = velToTarget.y*mProjectileClass.mMaxSpeed  *elapsedTime;
		}
		else
		{
			mTimeToImpactTimer += elapsedTime;
			// Example: acceleration 400 gives a speed of 100 after 0.25 s of flight, and the speed
			// is capped at mMaxSpeed.
			float speed = Math.min( mProjectileClass.mAcceleration*mTimeToImpactTimer, mProjectileClass.mMaxSpeed );
			mVelocity.x = velToTarget.x*speed*elapsedTime;
			mVelocity.y = velToTarget.y*speed*elapsedTime;
		}
		
		// Both squared lengths use truncated int coordinates, so the overshoot test works in whole
		// units.
		int distSqr = MathUtilities.simpleDistanceSquared( (int)mX, (int)mY, (int)mTarget.mX, (int)mTarget.mY);
		int deltaSpeedSqr = MathUtilities.simpleDistanceSquared( 0, 0, (int)mVelocity.x, (int)mVelocity.y );
		
		 prevPos.x = (int)mX;
		 prevPos.y = (int)mY;
		
		
		if (deltaSpeedSqr <= distSqr)
		{
			mX = mX + mVelocity.x;
			mY = mY + mVelocity.y;
		}
		else
		{
			// Step would overshoot the target, so snap onto it
			mX = mTarget.mX;
			mY = mTarget.mY;
			DoImpact(elapsedTime, true);
		}
		

		// Hit box around the target, 0.3 tile on each side. Example: a tile width of 64 gives
		// ±19.2 on x.
		float tw = mTarget.mX - mMap.mTileWidth*0.3f;
		float te =  mTarget.mX + mMap.mTileWidth*0.3f;
		float tn = mTarget.mY - mMap.mTileHeight*0.3f;
		float ts =  mTarget.mY + mMap.mTileHeight*0.3f;
	
		// Check If Projectile has passed through enemy entirely in a time step
		topLeft.x = (int)tw;
		topLeft.y = (int)tn;
		bottomLeft.x = (int)tw;
		bottomLeft.y = (int)ts;
		
		topRight.x =(int)te; 
		topRight.y = (int)tn;
		bottomRight.x =(int)te ;
		bottomRight.y = (int)ts;
		
		pos.x = (int)mX;
		pos.y = (int)mY;
		
		// Tests the segment from the last position to the new one against each edge of the box.
		// This catches a bullet that crossed the whole box in one step. The point found in
		// hitPoint is not used; the bullet snaps to the target's centre instead.
		if ( LineIntersectionTest2D(topLeft, bottomLeft, prevPos, pos, hitPoint) || LineIntersectionTest2D( topLeft, topRight, prevPos, pos, hitPoint) || LineIntersectionTest2D( bottomLeft, bottomRight, prevPos, pos, hitPoint) || LineIntersectionTest2D(topRight,bottomRight, prevPos, pos, hitPoint))
		{
			mX = mTarget.mX;
			mY = mTarget.mY;
		}
		
		
		
		// Once impact has happened, every later update takes this branch and keeps the bullet on
		// the moving target.
		if ( mHasImpact || (mX >= tw && mX <= te && mY >= tn && mY <= ts))
		{
			mAnimTimer += elapsedTime;
			while ( mAnimTimer > 0.10f )
			{
				mAnimTimer -= 0.10f;
				mAnimFrame++;
			}
			
			
		
			if ( !mHasImpact )
			{
				DoImpact(elapsedTime, true);
											
			}
		
			mX = mTarget.mX;
			mY = mTarget.mY;
			
			return mIsDead;
		}
		
		return mIsDead;
		
	}
	
	
	/**
	 * Moves in a straight line from the tower toward mTargetLocation, while mVerticalOffset and
	 * mScale give the look of an arc. It needs a non-null mTargetLocation. If mTarget is null,
	 * landing deals only splash damage around the landing point.
	 */
	public boolean updateParabolicProjectileWithElapsedTime(float elapsedTime)
	{
		
		Vector2f flightOffset = new Vector2f();
		flightOffset.x = mTargetLocation.x - mTower.mX;
		flightOffset.y = mTargetLocation.y - mTower.mY;
		float flightFraction;
		
	
		// flightFraction is clamped to 0..1. mTimeToImpact must be nonzero or it becomes NaN.
		flightFraction = Math.min( mTimeToImpactTimer, mProjectileClass.mTimeToImpact)/mProjectileClass.mTimeToImpact;
        // Example: an offset of (100,40) at fraction 0.25 becomes (25,10).
        flightOffset.scaleBy(flightFraction);
		
		if ( mTimeToImpactTimer >= mProjectileClass.mTimeToImpact )
		{
			mAnimTimer += elapsedTime;
			while ( mAnimTimer > 0.10f )
			{
				mAnimTimer -= 0.10f;
				mAnimFrame++;
			}
			// After landing, the impact animation is drawn at full size.
			mScale = 1.0f;
			if ( !mHasImpact )
			{
				mHasImpact = true;
				applyDamageToEnemy( mTarget, elapsedTime );
			}
		}	
		else
		{
			// The timer advances after flightFraction was taken, so impact happens on the update
			// after the timer reaches mTimeToImpact.
			mTimeToImpactTimer += elapsedTime;
			// Example: at fraction 0.25, s is 0.0625 and r is 0.25, so the offset is -0.1875 times
			// the height; with mParabolicScale 0.4 the scale is 0.9.
			float s = MathUtilities.SQUARE(flightFraction-0.5f);
			float r = MathUtilities.SQUARE(0-0.5f);
			// The scale runs from 1 - mParabolicScale at flightFraction=0 up to 1 at
			// flightFraction=0.5, then back down.
			mScale = 1.0f - mProjectileClass.mParabolicScale + (0.5f- MathUtilities.SQUARE(flightFraction-0.5f)*2)*mProjectileClass.mParabolicScale*2;
			// The offset is (flightFraction-0.5)^2 - 0.25 times the height. It is 0 at both ends
			// and -0.25*height at flightFraction=0.5.
			mVerticalOffset= (s-r)*mProjectileClass.mParabolicHeight;
			mX  = mTower.mX + flightOffset.x;
			mY =  mTower.mY + flightOffset.y;

		}
		return mIsDead;
	}
	
	/**
	 * Sprays only report mIsDead here; their animation, damage and end all happen in
	 * renderSprayProjectileWithElapsedTime.
	 */
	public boolean updateSprayProjectileWithElapsedTime(float elapsedTime)
	{
		return mIsDead;
	}
	
	/**
	 * Returns true when the projectile should be removed, and at once if its tower is gone. The
	 * check on mVisibleTimer comes before the countdown. Example: a delay of 0.3 with steps of 0.2
	 * leaves the projectile hidden on the first two calls (timer 0.1, then -0.1), and it becomes
	 * visible and starts moving on the third.
	 */
	public boolean updateWithElapsedTime(float elapsedTime)
	{
		if ( mTower == null || mTower.mRemoveFromList )
		{
			return true;
		}
		
		
		if ( mVisibleTimer > 0.001f )
		{
			mVisibleTimer -= elapsedTime;
			
			if(mProjectileClass.mType == tProjectileType.kProjectileType_Spray)
			{
				return updateSprayProjectileWithElapsedTime(elapsedTime);
			}
			else
			{
				// During the delay, a non-parabolic shot whose target is gone is dropped before it
				// ever shows.
				if ( mProjectileClass.mType != tProjectileType.kProjectileType_Parabolic && mTarget  == null )
				{
					return true;
				}
				return false;
			}
		}
		else
		{
			mIsVisible = true;
		}
	
		if ( mProjectileClass.mType == tProjectileType.kProjectileType_Beam )
		{
			//beam projectile
			return updateBeamProjectileWithElapsedTime( elapsedTime );
		}
		else if ( mProjectileClass.mType==tProjectileType.kProjectileType_Bullet )
		{
			//bullet projectile
			return updateBulletProjectileWithElapsedTime( elapsedTime );
		}
		else if(mProjectileClass.mType==tProjectileType.kProjectileType_Parabolic)
		{
			return updateParabolicProjectileWithElapsedTime( elapsedTime );
		}
		else if(mProjectileClass.mType==tProjectileType.kProjectileType_Spray)
		{
			return updateSprayProjectileWithElapsedTime( elapsedTime );
		}
		// Types not listed above keep the projectile alive.
		return false;
	}
	
	/**
	 * The order of the fields is the file format, so reading must happen in exactly this order.
	 * The target and tower are written as unique IDs, with 0 for null, and relinked after a load
	 * by the restore methods.
	 */
	public void serializeWithBinaryFile( GameState state )
	{
		super.serializeWithBinaryFile( state );
	
		mDisplayTimer = state.SERIALIZE( mDisplayTimer );
		mAnimTimer = state.SERIALIZE( mAnimTimer );
		mParticleTimer = state.SERIALIZE( mParticleTimer);
		mAnimFrame = state.SERIALIZE( mAnimFrame );
		mHasImpact = state.SERIALIZE( mHasImpact );
		mIsDead = state.SERIALIZE( mIsDead );

		// Creates a vector to read into when loading, or to write when there is no location. After
		// a load, a projectile that had no location therefore holds a zero vector, not null.
		if (state.isLoading() || mTargetLocation==null)
		{
			mTargetLocation = new Vector2f();
		}		
		mTimeToImpactTimer = state.SERIALIZE( mTimeToImpactTimer );
		mVisibleTimer = state.SERIALIZE( mVisibleTimer );
		mRotationSpeed = state.SERIALIZE( mRotationSpeed );		
		mTargetLocation.serializeWithBinaryFile( state );
		mVelocity.serializeWithBinaryFile( state );
		mTargetUniqueID = state.SERIALIZE( (mTarget != null) ? mTarget.mUniqueID : 0 );
		mTowerUniqueID = state.SERIALIZE( (mTower != null ) ? mTower.mUniqueID : 0 );
	}
}
