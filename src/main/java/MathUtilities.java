/**
 * Float math helpers: constants derived from PI, tolerance tests that treat values within
 * kPrecisionErrorCorrection (0.001) as equal, degree and radian conversion, squared integer
 * distance, range wrapping, and fast approximations of sine and inverse square root.
 */
public class MathUtilities
{
	
	public static final float kPrecisionErrorCorrection = 0.001f;
	public static final float kPI	                    = (float)Math.PI;
	public static final float kPISQR	                = (float)(Math.PI * Math.PI);
	public static final float kTwoPI                    = (float)(Math.PI * 2.0f);
	public static final float kHalfPI	                = (float)(Math.PI * 0.5f);
	public static final float kPIOver180	            = (float)(Math.PI / 180.0f);
	public static final float k180OverPI	            = (float)(180.0f / Math.PI);

	public static float SQUARE(float x)
	{
		return (x) * (x);
	}
	
	public static boolean IS_ZERO(float x)
	{
		// The bounds are inclusive; NOT_ZERO is the exact complement.
		return ((x >= -kPrecisionErrorCorrection) && (x <= kPrecisionErrorCorrection));
	}
	
	public static float fastSin(float inRad)
	{
		// Parabolic approximation (4/PI * x - 4/PI^2 * x * |x|), refined below
		float y = 1.2732395f * inRad + -0.40528473f * inRad * Math.abs(inRad);
		// Corrects the parabola toward a true sine, e.g. PI/2 gives 2.0 - 1.0 = 1.0 and stays 1.0
		// here; the parabola fits sine only on -PI..PI, so angles should be wrapped first.
		y = 0.225f * (y * Math.abs(y) - y) + y;
		return y;		
	}
	
	public static int simpleDistanceSquared(int x1, int y1, int x2, int y2)
	{
		return (((x1) - (x2)) * ((x1) - (x2)) + ((y1) - (y2)) * ((y1) - (y2)));
	}
	
	public static float normalizeAngle(float angleIn, float lowerBounds, float upperBounds)
	{
		float angle = angleIn;

		// upperBounds must exceed lowerBounds or the loop never ends; e.g. 7 in 0..2PI becomes
		// about 0.717.
		while (angle >= upperBounds)
		{
			angle -= upperBounds - lowerBounds;
		}

		while (angle < lowerBounds)
		{
			angle += upperBounds - lowerBounds;
		}

		return angle;
	}
	
	public static boolean NOT_EQUAL(float aV1, float aV2)
	{
		return !IS_ZERO(aV1 - aV2);
	}
	
	public static boolean NOT_ZERO(float aValue)
	{
		return((aValue < -kPrecisionErrorCorrection) || (aValue > kPrecisionErrorCorrection));
	}
	
	public static boolean IS_GREATER_THAN(float aV1, float aV2)
	{
		// Also true when aV1 is slightly below aV2, e.g. 0.9995 versus 1.0.
		return (aV1 > (aV2 - kPrecisionErrorCorrection));
	}
	
	public static boolean IS_LESS_THAN(float aV1, float aV2)
	{
		return (aV1 < (aV2 + kPrecisionErrorCorrection));
	}
	
	public static boolean IS_EQUAL(float aV1, float aV2)
	{
		return IS_ZERO(aV1 - aV2);
	}
	
	public static float RADIANS_TO_DEGREES(float aRadAngle)
	{
		return ((aRadAngle) * k180OverPI);
	}
	
	public static float DEGREES_TO_RADIANS(float aDegAngle)
	{
		return ((aDegAngle) * kPIOver180);
	}
	
	static float Sqrt(float z)
	{
		if (z < 0.0f)
			return 1.0f / InvSqrt(z);
		return (float)Math.sqrt(z);
	}

	static float InvSqrt (float x)
	{
		float xhalf = 0.5f * x;
		int i = Float.floatToIntBits(x);
		i = 0x5f3759df - (i >> 1);  // gives initial guess y0
		x = Float.intBitsToFloat(i);
		// A single Newton step refines the bit-level guess.
		x = x*(1.5f - xhalf*x*x);   // Newton step, repeating increases accuracy
		return x;
	}

	
}
