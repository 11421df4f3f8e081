import java.util.Vector;

public class Path
{
	/**
	 * All four lists start empty rather than null, so callers can append or iterate right after
	 * construction.
	 */
	Vector mSpawnTiles;							// The indices of all tiles that are considered to be spawn tiles (entry points) of this map
	Vector mGoalTiles;							// The indices of all tiles that are considered to be goal tiles (exit points) of this map
	
	// Render helper lists
	Vector mRenderFirstIndicatorList;			// Index path item list for first spawn point
	Vector mRenderLastIndicatorList;			// Index path item list for last goal point
	
	public Path()
	{
		// Initialize
		mSpawnTiles = new Vector();
		mGoalTiles = new Vector();
	
		// Render helper lists
		mRenderFirstIndicatorList = new Vector();
		mRenderLastIndicatorList = new Vector();
	}
}
