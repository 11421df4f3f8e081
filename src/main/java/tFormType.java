/**
 * Form kinds background, popup and overlay with codes 0 to 2, one shared instance each, read
 * through toInt.
 */
public class tFormType 
{
    public static final tFormType kFormType_Background = new tFormType(0);
    public static final tFormType kFormType_Popup = new tFormType(1);
    public static final tFormType kFormType_Overlay = new tFormType(2);

    private final int val;
    private tFormType(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
