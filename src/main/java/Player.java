/**
 * Keeps score, resources and health, serialized through GameState in a fixed order.
 */
public class Player {
    int mScore;
    int mResources;
    int mHealth;
    
	public void serializeWithBinaryFile(GameState stream)
	{
		mResources = stream.SERIALIZE(mResources);
		mScore = stream.SERIALIZE(mScore);
		mHealth = stream.SERIALIZE(mHealth);
	}
    
}
