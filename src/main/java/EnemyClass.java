/*
 * Builds an enemy type from an XML resource. Defaults are set first, then any matching attributes
 * of the root element override them, and the sprite is loaded from /Enemies/. Parser and I/O
 * errors are printed and the defaults stay in place; the stream is closed at the end.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnemyClass extends EntityClass {

    /**
     * The amount added to the enemy's path progress per unit of elapsed time, so 1 means one node
     * step per unit.
     */
    float mSpeed;

	float mMaxHealth;

	float mHealthBarOffset;
		
    int mDamage;

    /**
     * Added to the map score when an enemy of this class is killed.
     */
    int mScore;

    /**
     * Paid to the player on a kill, five times over when Can.MULTIPLY_PAYOUT_BY_5 is set.
     */
    int mResources;
    
    tEnemyType mType;

    boolean mRenderFirstUponDeath;

    boolean mMirrorHorizontal;
	
	boolean mSlowImmunity;

	float mScale;
	
    public EnemyClass(String enemyClassFile) {
        mSpeed = 1.0F;
        mScore = 0;
        mResources = 0;
        mDamage = 1;
        mMaxHealth = 100F;
        mHealthBarOffset = 0.0F;
        mType = tEnemyType.kEnemyType_Ground;
        mRenderFirstUponDeath = false;
        mMirrorHorizontal = true;
        mSlowImmunity = false;
        // getResourceAsStream returns null for a missing resource; the close step at the end
        // checks for that.
        InputStream inputStream = getClass().getResourceAsStream(enemyClassFile);
        KXmlParser parser = new KXmlParser();
        try
        {
         parser.setInput(inputStream, null);
     	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        try {
            // Moves to the root element; only the root's attributes are read.
            parser.nextTag();

        	String spriteName = null;
        	int count = parser.getAttributeCount();
        	String value = null;
        	String name = null;
        	for (int i = 0; i < count; i++) {
        	    name = parser.getAttributeName(i);
        	    value = parser.getAttributeValue(i);
        	    if (name.compareTo("sprite") == 0) {
    
            		spriteName = new String(value); 
    
        	    } else if (name.compareTo("speed") == 0) {
        		// The speed from the file is scaled by the art size factor.
        		mSpeed = Float.parseFloat(value) * Can.BASE_SIZE_FOR_ART_RESOURCES;
        	    } else if (name.compareTo("health") == 0) {
        		// Health is parsed as an integer, so a value like "150.5" throws
        		// NumberFormatException, which these catch blocks do not handle. The result is cut
        		// to 90%, so "200" gives 180.
        		mMaxHealth = Integer.parseInt(value);
        		mMaxHealth *= 0.9f;
        	    } else if (name.compareTo("healthBarOffset") == 0) {
        		mHealthBarOffset = Float.parseFloat(value);
        	    } else if (name.compareTo("damage") == 0) {
        		mDamage = Integer.parseInt(value);
        	    } else if (name.compareTo("score") == 0) {
        		mScore = Integer.parseInt(value);
        	    } else if (name.compareTo("resources") == 0) {
        		mResources = Integer.parseInt(value);
        	    } else if (name.compareTo("movementSound") == 0) {
        	    	// sound attributes are ignored
        	    } else if (name.startsWith("movementSound") && name.endsWith("Volume")) {
        	    } else if (name.startsWith("movementSound") && name.endsWith("PitchVariance")) {
        	    } else if (name.startsWith("movementSound") && name.endsWith("VolumeVariance")) {
        	    } else if (name.compareTo("deathSound") == 0) {
        	    } else if (name.startsWith("deathSound") && name.endsWith("Volume")) {
        	    } else if (name.startsWith("deathSound") && name.endsWith("PitchVariance")) {
        	    } else if (name.startsWith("deathSound") && name.endsWith("VolumeVariance")) {
        	    } else if (name.startsWith("immuneToEffect")) {
	            	// Any attribute name starting with immuneToEffect turns on slow immunity,
	            	// whatever its value.
	            	mSlowImmunity = true;
        	    } else if (name.compareTo("renderFirstUponDeath") == 0) {

            	// Only the exact value "yes" turns this on.
            	mRenderFirstUponDeath = value.compareTo("yes") == 0;
        	    } else if (name.compareTo("type") == 0) {

            	// Only "air" changes the type; any other value leaves the ground default.
            	if (value.compareTo("air") == 0) mType = tEnemyType.kEnemyType_Air;
        	    } else if (name.compareTo("mirrorHorizontal") == 0) {
            	// Mirroring stays on for every value except "no".
            	mMirrorHorizontal = value.compareTo("no") != 0;
        	    }

        	}
        	
            mSprite = new Sprite(spriteName, "/Enemies/");
            
            spriteName = null;
            name = null;
            value = null;

        	System.gc();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        try {
            if (inputStream != null) inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void CleanUp()
    {

    }

}
