/**
 * Enemy kinds ground (0) and air (1), each one shared instance with toInt giving its code.
 */
public class tEnemyType 
{
    public static final tEnemyType kEnemyType_Ground = new tEnemyType(0);
    public static final tEnemyType kEnemyType_Air = new tEnemyType(1);

    private final int val;
    private tEnemyType(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
