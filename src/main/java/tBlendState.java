/**
 * Type-safe set of blend states: each constant is one shared instance with an int code from 0 to
 * 6, compared by reference and read through toInt.
 */
public class tBlendState 
{
    public static final tBlendState kBlendState_None = new tBlendState(0);
    public static final tBlendState kBlendState_Overwrite = new tBlendState(1);
    public static final tBlendState kBlendState_Alpha = new tBlendState(2);
    public static final tBlendState kBlendState_Multiply = new tBlendState(3);
    public static final tBlendState kBlendState_Add = new tBlendState(4);
    public static final tBlendState kBlendState_AlphaAdd = new tBlendState(5);
    /**
     * Its code 6 equals the number of states declared before it, one past the highest real state.
     */
    public static final tBlendState kBlendState_Count = new tBlendState(6);

    private final int val;
    private tBlendState(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
