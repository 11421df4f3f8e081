/**
 * Compass directions as bit flags: north 1, east 2, south 4, west 8, with each diagonal the sum of
 * its two parts, for example north-east 1 + 2 = 3 and north-west 1 + 8 = 9. Each value is one
 * shared instance; toInt gives the code and fromInt maps it back.
 */
public class tDirection 
{
    public static final tDirection kDirection_None = new tDirection(0);
    public static final tDirection kDirection_North = new tDirection(1);
    public static final tDirection kDirection_East = new tDirection(2);
    public static final tDirection kDirection_South = new tDirection(4);
    public static final tDirection kDirection_West = new tDirection(8);
    public static final tDirection kDirection_NorthEast = new tDirection(3);
    public static final tDirection kDirection_SouthEast = new tDirection(6);
    public static final tDirection kDirection_SouthWest = new tDirection(12);
    public static final tDirection kDirection_NorthWest = new tDirection(9);

    private final int val;
    private tDirection(final int anInt) { this.val = anInt; }

    public int toInt() { return val; }

    /**
     * Maps a code back to its shared instance, so results can be compared by reference. Codes
     * other than the nine listed, such as 5 (north plus south) or 15, return null.
     */
    public static tDirection fromInt(final int anInt) 
    {
        switch (anInt) 
        {
            case 0: return tDirection.kDirection_None;
            case 1: return tDirection.kDirection_North;
            case 2: return tDirection.kDirection_East;
            case 4: return tDirection.kDirection_South;
            case 8: return tDirection.kDirection_West;
            case 3: return tDirection.kDirection_NorthEast;
            case 6: return tDirection.kDirection_SouthEast;
            case 12: return tDirection.kDirection_SouthWest;
            case 9: return tDirection.kDirection_NorthWest;
            default: return null;
        }
    }
}
