/**
 * A 2D float vector whose operations mostly modify it in place. normalize scales it to unit length
 * and returns the previous length, zeroing it when that length is near zero. clampTo and
 * isNormalized build on normalize and computeLength. A shared orientation axis of (0, -1) is
 * created lazily by orientationAxis and copied by initWithOrientationAxis and
 * setToOrientationAxis.
 */
public class Vector2f {

	/**
	 * Public and returned by reference, so changing its fields changes the axis for every later
	 * caller.
	 */
	static public Vector2f sOrientationAxis = null;
	static public Vector2f orientationAxis()
	{
		if(sOrientationAxis == null)
		{
			sOrientationAxis = new Vector2f();
			sOrientationAxis.x = 0.0f;
			sOrientationAxis.y = -1.0f;
		} 
		
		return sOrientationAxis;
	}
	
	float x;
	float y;
		
	public Vector2f()
	{
		this.x = 0.0f;
		this.y = 0.0f;
	}
	
	public Vector2f(float _x, float _y)
	{
		this.x = _x;
		this.y = _y;
	}
	
	public Vector2f(Vector2f vector)
	{
		this.x = vector.x;
		this.y = vector.y;
	}
	
	public Vector2f initWithOrientationAxis()
	{
		Vector2f orientationAxis = Vector2f.orientationAxis();
		x = orientationAxis.x;
		y = orientationAxis.y;
		
		return this;
	}
	
	public void clampTo(float min, float max)
	{
		// Example: (3, 4) with max 2 normalizes to (0.6, 0.8) with length 5, which is clamped to
		// 2, giving (1.2, 1.6). A zero vector stays zero even when min is above 0, because
		// normalize leaves it as (0, 0).
		float adjustedLength = this.normalize();
		
		if(adjustedLength > max)
		{
			adjustedLength = max;
		}
		
		if(adjustedLength < min)
		{
			adjustedLength = min;
		}
		
		this.scaleBy(adjustedLength);
	}
	
	float computeDotProductWithVector(Vector2f vector)
	{
		return this.x * vector.x + this.y * vector.y;
	}
	
	float computeLength()
	{
		return (float)Math.sqrt(MathUtilities.SQUARE(this.x) + MathUtilities.SQUARE(this.y));
	}
	
		// Cross Product for 2d vectors!
	boolean isClockwiseToVector(Vector2f vector)
	{
		// Sign of the z part of the cross product. The kPrecisionErrorCorrection margin means
		// nearly parallel vectors are neither clockwise nor counterclockwise.
		return (this.x * vector.y - vector.x * this.y) < -MathUtilities.kPrecisionErrorCorrection;
	}
	
		// Cross Product for 2d vectors!
	boolean isCounterClockwiseToVector(Vector2f vector)
	{
		return (this.x * vector.y - vector.x * this.y) > MathUtilities.kPrecisionErrorCorrection;
	}	
	
	boolean isNormalized()
	{
		return (MathUtilities.IS_EQUAL(this.computeLength(), 1.0f));
	}
	
	float normalize()
	{
		float currLength = this.computeLength();
		
		if(MathUtilities.NOT_ZERO(currLength))
		{
			float invLength = 1.0f / currLength;
			this.x *= invLength;
			this.y *= invLength;
		} else
		{
			this.x = 0.0f;
			this.y = 0.0f;
		}
		
		return currLength;
	}
	
	float computeAngleBetweenVector(Vector2f vector)
	{
		// Acos of the dot product is the angle only when both vectors have unit length. The result
		// is unsigned; isClockwiseToVector gives the direction.
		return (float)mMath.acos(this.computeDotProductWithVector(vector));
	}
	
	void scaleBy(float amount)
	{
		this.x *= amount;
		this.y *= amount;
	}
	
	void rotateBY(float radians)
	{
		if(MathUtilities.NOT_ZERO(radians))
		{
			float rsin = (float)Math.sin(radians);
			float rcos = (float)Math.cos(radians);
			
			float tx = x;
			float ty = y;
			
			// Standard rotation matrix; for example, (1, 0) rotated by π/2 becomes (0, 1).
			x = tx * rcos - ty * rsin;
			y = ty * rcos + tx * rsin;
		}
	}
	
	void serializeWithBinaryFile(GameState file)
	{
		this.x = file.SERIALIZE(this.x);
		this.y = file.SERIALIZE(this.y);	
	}

	void setToOrientationAxis()
	{
		Vector2f orientationAxis = Vector2f.orientationAxis();
		x = orientationAxis.x;
		y = orientationAxis.y;
	}
}
