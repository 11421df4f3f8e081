/**
 * Holds one tech level's effect intensity, which ProjectileClass fills in.
 */
public class ProjectileTechLevel {	
	float mEffectIntensity;
	
}
