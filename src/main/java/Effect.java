/**
 * Holds the saved values of one effect and passes them through GameState.SERIALIZE, replacing each
 * field with the value that call returns. The projectile class is kept only as its index;
 * mProjectileClass itself is not serialized.
 */
public class Effect
{
	/**************************************************************************************
	Effect Instance Properties
	**************************************************************************************/
	ProjectileClass mProjectileClass;
	float mTimeRemaining;
	float mOpacity;
	int mTowerTechLevelIndex;
	int mProjectileClassIndex;
	/**************************************************************************************
	Effect Instance Methods
	**************************************************************************************/
	public Effect()
	{
	}

	/*
	Serialization: Effect
	*/
	public void serializeWithBinaryFile(GameState gameState)
	{
		// The order here (class index, time remaining, opacity, tech level index) must match the
		// stored data.
		mProjectileClassIndex = gameState.SERIALIZE(mProjectileClassIndex); 
		mTimeRemaining = gameState.SERIALIZE(mTimeRemaining); 
		mOpacity = gameState.SERIALIZE(mOpacity); 
		mTowerTechLevelIndex = gameState.SERIALIZE(mTowerTechLevelIndex); 
	}
}
