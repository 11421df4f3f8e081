/**
 * Int codes for no mirroring (0), horizontal (1) and vertical (2).
 */
public class tMirrorType 
{
    public static final int kMirrorType_None = 0;
    public static final int kMirrorType_Horizontal = 1;
    public static final int kMirrorType_Vertical = 2;
}
