/**
 * A single gameplay feature, fast forward, with code 0; no other instances can be created.
 */
public class tGameplayFeature 
{
    public static final tGameplayFeature kGameplayFeature_FastForward = new tGameplayFeature(0);

    private final int val;
    private tGameplayFeature(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
