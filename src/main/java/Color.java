/**
 * A mutable colour; each component runs from 0 to 255.
 */
public class Color
{
	/**
	 * Callers keep each component within 0 to 255; the constructor and setters store values as
	 * given.
	 */
	int mR;
	int mG;
	int mB;
	int mA;

	/**
	 * Leaves all four components at 0.
	 */
	public Color()
	{
	}

	public Color(int r, int g, int b, int a)
	{
		mR = r;
		mG = g;
		mB = b;
		mA = a;
	}

	public int getR() { return mR; }
	public int getG() { return mG; }
	public int getB() { return mB; }

	public void setR(int r) { mR = r; }
	public void setG(int g) { mG = g; }
	public void setB(int b) { mB = b; }
	public void setA(int a) { mA = a; }
}
