/**
 * Stand-in for the maths helper the game calls because CLDC 1.1 has no Math.acos: it computes
 * acos for real with a power series and Math.sqrt, which CLDC 1.1 has.
 */
public class mMath
{
	/**
	 * Arc cosine in radians for x in [-1, 1]; values outside are clamped.
	 */
	public static double acos(double x)
	{
		if (x >= 1.0) return 0.0;
		if (x <= -1.0) return Math.PI;
		return Math.PI / 2.0 - asin(x);
	}

	static double asin(double x)
	{
		boolean negative = x < 0;
		double a = negative ? -x : x;
		double result;
		if (a > 0.5) {
			// asin(a) = pi/2 - 2 asin(sqrt((1 - a) / 2)), where the series converges fast.
			result = Math.PI / 2.0 - 2.0 * asinSeries(Math.sqrt((1.0 - a) / 2.0));
		} else {
			result = asinSeries(a);
		}
		return negative ? -result : result;
	}

	/** Taylor series of asin, for |x| <= 0.5. */
	static double asinSeries(double x)
	{
		double term = x;
		double sum = x;
		double x2 = x * x;
		for (int n = 1; n < 40; n++) {
			term *= x2 * (2 * n - 1) * (2 * n - 1) / ((2.0 * n) * (2 * n + 1));
			sum += term;
		}
		return sum;
	}
}
