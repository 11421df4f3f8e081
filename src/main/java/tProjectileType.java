/**
 * Int codes 0 to 3 for bullet, beam, parabolic and spray projectiles.
 */
public class tProjectileType 
{
    public static final int kProjectileType_Bullet = 0;
    public static final int kProjectileType_Beam = 1;
    public static final int kProjectileType_Parabolic = 2;
    public static final int kProjectileType_Spray = 3;
}
