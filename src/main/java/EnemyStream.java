/**
 * A plain data holder for one enemy stream. The constructor leaves the file unset, the count at
 * zero, the path index at -1, the health modifier at 1 and the indicator arrow opacity at full;
 * every other value starts at zero.
 */
public class EnemyStream {

    String mEnemyFile;
	int mEnemyCount;
	int mPathIndex;
	float mSpawnRate;
	float mHealthModifier;
	float mDelayStart;

	// Stream indicator UI state
	float mIndicatorOpacity;
	float mIndicatorArrowAnimTimer;
	float mIndicatorArrowOpacity;

	public EnemyStream()
	{
		mEnemyFile = null;
		mEnemyCount = 0;
		mPathIndex = -1;
		mSpawnRate = 0.0f;
		mHealthModifier = 1.0f;
		mDelayStart = 0.0f;
		mIndicatorOpacity = 0.0f;
		mIndicatorArrowAnimTimer = 0.0f;
		mIndicatorArrowOpacity = 1.0f;
	}
}
