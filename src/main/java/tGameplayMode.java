/**
 * Plain int codes 0 to 2 for the classic, endless and extended modes.
 */
public class tGameplayMode 
{
    public static final int kGameplayMode_Classic = 0;
    public static final int kGameplayMode_Endless = 1;
    public static final int kGameplayMode_Extended = 2;
}
