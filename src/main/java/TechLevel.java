/**
 * Holds one upgrade tier's tower stats: projectile and particle classes, fire timing, reload,
 * attack radii with separate squared copies, field of view, turn speed, splash and a damage range,
 * plus cost. The constructor zeroes everything except field of view, which starts at 360 for a
 * full circle. The squared radii are not derived from the radii here.
 */
public class TechLevel
{
	public static final int kRangeIndicatorVertexCount = 74;//number of verteces use for range indicator
	public static final int kMaxTechLevels     = 3;

	ProjectileClass	mProjectileClass;
	ParticleSystem	mParticleSystem;
	int				mFireTrigger;
	float			mProjectileSpawnDelay;
	float			mFireDisplayTime;
	float			mReloadSpeed;
	float			mAttackRadius;
	float			mMinAttackRadius;
	float			mAttackRadiusSquared;
	float			mMinAttackRadiusSquared;
	float			mFieldOfView;
	float			mTurnSpeed;
	float			mSplashDamageModifier;
	float			mSplashDamageRange;
	float			mMinDamage;
	float			mMaxDamage;
	int				mCost;

	public TechLevel()
	{
		mProjectileClass		= null;
		mParticleSystem			= null;
		mFireTrigger			= 0;
		mProjectileSpawnDelay	= 0.0f;
		mFireDisplayTime		= 0.0f;
		mReloadSpeed			= 0.0f;
		mAttackRadius			= 0.0f;
		mMinAttackRadius		= 0.0f;
		mFieldOfView			= 360.0f;
		mTurnSpeed				= 0.0f;
		mSplashDamageModifier	= 0.0f;
		mSplashDamageRange	= 0.0f;
		mMinDamage				= 0.0f;
		mMaxDamage				= 0.0f;
		mCost					= 0;
	}
};
