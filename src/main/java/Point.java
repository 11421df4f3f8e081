/**
 * A point in whole pixels or tiles.
 */
public class Point
{
	public int x;
	public int y;

	/**
	 * Starts at the origin, which is 0, 0.
	 */
	public Point()
	{
	}

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
