/**
 * Int codes for firing on line of sight (0) or within attack range (1).
 */
public class tTowerFireTrigger 
{
    public static final int kTowerFireTrigger_LineOfSight = 0;
    public static final int kTowerFireTrigger_AttackRange = 1;
}
