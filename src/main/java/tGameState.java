/**
 * Game states stopped, paused and running with codes 0 to 2, one shared instance each, read
 * through toInt.
 */
public class tGameState 
{
    public static final tGameState kGameState_Stopped = new tGameState(0);
    public static final tGameState kGameState_Paused = new tGameState(1);
    public static final tGameState kGameState_Running = new tGameState(2);

    private final int val;
    private tGameState(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
