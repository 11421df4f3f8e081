/**
 * Three button states with codes 0 to 2, one shared instance each, compared by reference and read
 * through toInt.
 */
public class tButtonState 
{
    public static final tButtonState kButtonState_Enabled = new tButtonState(0);
    public static final tButtonState kButtonState_Pressed = new tButtonState(1);
    public static final tButtonState kButtonState_Selected = new tButtonState(2);

    private final int val;
    private tButtonState(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
