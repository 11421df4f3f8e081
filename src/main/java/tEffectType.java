/**
 * Effect kinds none, slow and flash with codes 0 to 2, one shared instance each, read through
 * toInt.
 */
public class tEffectType 
{
    public static final tEffectType kEffectType_None = new tEffectType(0);
    public static final tEffectType kEffectType_Slow = new tEffectType(1);
    public static final tEffectType kEffectType_Flash = new tEffectType(2);

    private final int val;
    private tEffectType(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
