/**
 * Two button animation kinds, translate (0) and scale (1), as shared instances; toInt returns the
 * code.
 */
public class tButtonAnimationType 
{
    public static final tButtonAnimationType kButtonAnimationType_Translate = new tButtonAnimationType(0);
    public static final tButtonAnimationType kButtonAnimationType_Scale = new tButtonAnimationType(1);

    private final int val;
    private tButtonAnimationType(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
