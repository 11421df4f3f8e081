/**
 * Three blending modes with codes 0 to 2, each one shared instance; the private constructor blocks
 * any other value.
 */
public class tBlendingMode 
{
    public static final tBlendingMode kBlendingMode_Additive = new tBlendingMode(0);
    public static final tBlendingMode kBlendingMode_Modulative = new tBlendingMode(1);
    public static final tBlendingMode kBlendingMode_Alpha = new tBlendingMode(2);

    private final int val;
    private tBlendingMode(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
