/**
 * Enemy states move, death and goal with codes 0 to 2, one shared instance each.
 */
public class tEnemyState 
{
    public static final tEnemyState kEnemyState_Move = new tEnemyState(0);
    public static final tEnemyState kEnemyState_Death = new tEnemyState(1);
    public static final tEnemyState kEnemyState_Goal = new tEnemyState(2);

    private final int val;
    private tEnemyState(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }

    /**
     * Returns the shared instance for a code so reference comparison still holds; any code outside
     * 0 to 2 yields null.
     */
    public static tEnemyState fromInt(final int anInt) 
    {
        switch (anInt) 
        {
            case 0: return tEnemyState.kEnemyState_Move;
            case 1: return tEnemyState.kEnemyState_Death;
            case 2: return tEnemyState.kEnemyState_Goal;
            default: return null;
        }
    }
}
