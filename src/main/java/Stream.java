/**
 * Holds one enemy stream's spawn settings and its indicator fade values. The constructor sets path
 * index -1, health modifier 1 and arrow opacity 1, and sets every other field to zero or null.
 */
public class Stream
{
	String mEnemyFile;
	int mEnemyCount;
	int mPathIndex;
	float mSpawnRate;
	float mHealthModifier;
	float mDelayStart;
	float mIndicatorOpacity;
	float mIndicatorArrowAnimTimer;
	float mIndicatorArrowOpacity;
	
	public Stream()
	{
		mEnemyFile					= null;
		mEnemyCount					= 0;
		mPathIndex					= -1;
		mSpawnRate					= 0.0f;
		mHealthModifier				= 1.0f;
		mDelayStart					= 0.0f;
		mIndicatorOpacity			= 0.0f;
		mIndicatorArrowAnimTimer	= 0.0f;
		mIndicatorArrowOpacity		= 1.0f;
	}
};
