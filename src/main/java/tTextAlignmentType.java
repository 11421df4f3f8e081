/**
 * Left, center and right text alignment with codes 0 to 2, each one shared instance compared by
 * reference; toInt returns the code.
 */
public class tTextAlignmentType 
{
    public static final tTextAlignmentType kTextAlignmentType_Left = new tTextAlignmentType(0);
    public static final tTextAlignmentType kTextAlignmentType_Center = new tTextAlignmentType(1);
    public static final tTextAlignmentType kTextAlignmentType_Right = new tTextAlignmentType(2);

    private final int val;
    private tTextAlignmentType(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
