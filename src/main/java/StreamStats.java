/******************************************************************
 * 
 * Stores the state data for an enemy stream
 * 
 *******************************************************************/

public class StreamStats 
{
	EnemyClass	mEnemyClass;
	float		mTimeBeforeNextSpawn;
	float		mTimeSinceStreamStart;
	float		mHealthModifier;
	/**
	 * Counts down as spawns occur; it is saved together with the two fields serialized below it.
	 */
	int			mNumSpawnsRemaining;
	int			mNumEnemiesAlive;
	
	/***********************
	 * serialize
	 ***********************/
	public void serializeWithBinaryFile(GameState gameState)
	{
		// Each field is replaced by the value SERIALIZE returns. mEnemyClass,
		// mTimeSinceStreamStart and mHealthModifier are not passed through it.
		mTimeBeforeNextSpawn = gameState.SERIALIZE(mTimeBeforeNextSpawn);
		mNumSpawnsRemaining = gameState.SERIALIZE(mNumSpawnsRemaining);
		mNumEnemiesAlive = gameState.SERIALIZE(mNumEnemiesAlive);		
	}
};
