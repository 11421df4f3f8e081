/*
 * Returns uniform random floats from 0 up to max, or from min up to max, creating a new Random on
 * each call.
 */
import java.util.Random;

public class RandomUtilities
{
    public static float RANDOM_FLOAT( float max )
    {
        Random random = new Random();
        return random.nextFloat() * max;
    }
    
    public static float RANDOM_FLOAT_IN_RANGE( float min, float max )
    {
        Random random = new Random();
        return ( random.nextFloat() * ( max - min ) ) + min;
    }
}
