import java.util.Vector;

public class Wave {
	
// Intrinsic Data
	// Just a series of quantities and timings for stream emmission
	Vector mStreams;	
	
	/**
	 * Starts at 0.
	 */
	int mResourceReward;			// The reward given upon completion of the wave
	float[] mHealthModifiers;	// Modifiers applied to all creeps in this wave, by health index (mc hd eo)
	
	public Wave()
	{
		mStreams = new Vector();
		mResourceReward = 0;
		// One modifier per health index, each starting at 1.0, which leaves creep health
		// unchanged.
		mHealthModifiers = new float[tDifficultyLevel.kNumDifficultyLevels];
		
		for(int i = 0; i < tDifficultyLevel.kNumDifficultyLevels; i++)
		{
			mHealthModifiers[i] = 1.0f;
		}
	}
}
