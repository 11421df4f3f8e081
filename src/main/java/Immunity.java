/**
 * Holds the tEffectType value that mEffectType names.
 */
public class Immunity 
{

	tEffectType mEffectType;

	public Immunity()
	{	
	}
}
