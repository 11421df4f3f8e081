/**
 * Int codes for dynamic (0) and static (1) pathing.
 */
public class tPathingType 
{
    public static final int PT_DYNAMIC = 0;
    public static final int PT_STATIC = 1;
}
