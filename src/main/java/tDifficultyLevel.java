/**
 * Plain int codes for three difficulty levels, 0 to 2.
 */
public class tDifficultyLevel 
{
    public static final int kDifficultyLevel_Easy = 0;
    public static final int kDifficultyLevel_Medium = 1;
    public static final int kDifficultyLevel_Hard = 2;

    /**
     * Equals the number of levels, one past the highest code.
     */
    public static final int kNumDifficultyLevels = 3;
}
