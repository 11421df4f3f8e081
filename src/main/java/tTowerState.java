/**
 * Int codes 0 to 2 for idle, attack and upgrade tower states.
 */
public class tTowerState 
{
    public static final int kTowerState_Idle = 0;
    public static final int kTowerState_Attack = 1;
    public static final int kTowerState_Upgrade = 2;
}
