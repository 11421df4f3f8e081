public class Particle
{
	/**
	 * Spawn zeroes opacity; update recomputes opacity from age and lifetime every step.
	 */
	float mX;											// Current position in world space
	float mY;
	float mVelocityX;									// Velocity vector (in pixels per second), used to update pos
	float mVelocityY;
	float mScale;										// Current scale
	float mOpacity;										// Opacity, used to fade sprites in and out
	float mAngle;										// Current rotation angle (in radians)
	float mAge;											// Current age of particle (in seconds)
	float mLifetime;									// How long does this particle live (in seconds)
}
