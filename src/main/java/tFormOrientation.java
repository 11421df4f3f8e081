/**
 * Landscape (0) and portrait (1) orientations as shared instances; the private constructor keeps
 * these the only two values.
 */
public class tFormOrientation 
{
    public static final tFormOrientation kFormOrientation_Landscape = new tFormOrientation(0);
    public static final tFormOrientation kFormOrientation_Portrait = new tFormOrientation(1);

    private final int val;
    private tFormOrientation(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
