/**
 * Int codes 0 to 2 for slow, normal and fast playback.
 */
public class tPlaybackSpeed 
{
    public static final int kPlaybackSpeed_Slow = 0;
    public static final int kPlaybackSpeed_Normal = 1;
    public static final int kPlaybackSpeed_Fast = 2;
}
