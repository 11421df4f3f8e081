/**
 * A mutable pair of float coordinates, defaulting to the origin.
 */
public class CGPoint
{

	public CGPoint()
	{
		x = 0;
		y = 0;
	}
	public CGPoint(float x2, float y2)
	{
		x = x2;
		y = y2;
	}
	float x;
	float y;
}
