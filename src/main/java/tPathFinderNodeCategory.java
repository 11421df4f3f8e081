/**
 * Int codes marking a path finder node as open, closed or unvisited.
 */
public class tPathFinderNodeCategory 
{
    public static final int PFNC_OPEN = 0;
    public static final int PFNC_CLOSED = 1;
    public static final int PFNC_UNVISITED = 2;
}
