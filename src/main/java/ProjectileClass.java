/*
 * Loads one projectile definition from an XML resource. The root element's attributes set the
 * projectile's type, effect, rotation, parabola, speed and timing values. Its optional TechLevels
 * child supplies one ProjectileTechLevel per nested element, stored in document order. The
 * constructor does all of this in a single pull-parser pass and then builds either a sprite or a
 * texture. getProjectileTechLevel reads the stored levels back by that same order.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectileClass extends EntityClass 
{
	/**
	 * Set only by the type attribute; if the root has none, it keeps Java's default of 0.
	 */
	int mType;
	tEffectType mEffectType;
	/**
	 * ProjectileTechLevel entries in the order their elements appear, so index 0 is the first
	 * child of TechLevels.
	 */
	Vector mTechLevels;
	String mName;
	float mParabolicScale;
	float mParabolicHeight;
	float mMinRotationSpeed;
	float mMaxRotationSpeed;
	float mTimeToImpact;
	float mMaxSpeed;
	float mAcceleration;
	float mDisplayTime;
	float mEffectDuration;
	int mTextureID;
	
	/**
	 * Parser errors are printed and swallowed, which leaves any fields not yet read at their
	 * defaults. A non-numeric attribute value makes Float.parseFloat throw NumberFormatException,
	 * and that exception is not caught here.
	 */
	public ProjectileClass( String fileName ) 
	{
		// These defaults hold when the matching attribute is absent: displayTime -1, effect None,
		// effectDuration Float.MAX_VALUE, and the rest 0.
		mDisplayTime = -1.0f;
		mEffectType = tEffectType.kEffectType_None;
		mEffectDuration = Float.MAX_VALUE;
		mMinRotationSpeed = 0.0f;
		mMaxRotationSpeed = 0.0f;
		mTechLevels = new Vector();
		mTimeToImpact = 0.0f;
		mAcceleration = 0.0f;
		mParabolicScale = 0.0f;
		mParabolicHeight = 0.0f;
		
		InputStream inputStream = getClass().getResourceAsStream(fileName);
		KXmlParser parser = new KXmlParser(); 
		
		try {
			parser.setInput( inputStream, null );
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		
		try {			
			// Moves to the root start tag; its name becomes mName, which is later used to
			// recognise the root's end tag.
			parser.nextTag();
			mName = parser.getName();
			String imageString = null;
			String spriteString = null;
			int i = 0;
			int attributeCount = parser.getAttributeCount();
			// Matching uses compareTo == 0, which means exact, case-sensitive equality; attributes
			// not listed are ignored.
			for( i = 0; i < attributeCount; i++ ) 
			{
				String attribute = parser.getAttributeName( i );
				String value = parser.getAttributeValue( i );
				if( attribute.compareTo( "sprite" ) == 0 ) 
				{
					spriteString = value;
				}
				else if( attribute.compareTo( "image" ) == 0 ) 
				{
					imageString = value;
				}
				else if( attribute.compareTo( "type" ) == 0 ) 
				{
					if( value.compareTo( "beam" ) == 0 ) 
					{
						mType = tProjectileType.kProjectileType_Beam;
					}
					else if( value.compareTo( "parabolic" ) == 0 ) 
					{
						mType = tProjectileType.kProjectileType_Parabolic;
					}
					else if( value.compareTo( "spray" ) == 0 ) 
					{
						mType = tProjectileType.kProjectileType_Spray;
					}
					else
					{
						// Any type value other than beam, parabolic or spray becomes a bullet.
						mType = tProjectileType.kProjectileType_Bullet;
					}
				}
				else if( attribute.compareTo( "effect" ) == 0 ) 
				{
					if( value.compareTo( "slow" ) == 0 ) 
					{
						mEffectType = tEffectType.kEffectType_Slow;
					}
					else if( value.compareTo( "flash" ) == 0 ) 
					{
						mEffectType = tEffectType.kEffectType_Flash;
					}
					else
					{
						mEffectType = tEffectType.kEffectType_None;
					}
				}
				else if( attribute.compareTo( "impactSound" ) == 0 ) 
				{
					
				}
				else if( attribute.startsWith( "impactSound" ) && attribute.endsWith( "Volume" ) ) 
				{
					
				}
				else if( attribute.startsWith( "impactSound" ) && attribute.endsWith( "PitchVariance" ) ) 
				{
					
				}
				else if( attribute.startsWith( "impactSound" ) && attribute.endsWith( "VolumeVariance" ) ) 
				{
					
				}
				else if( attribute.compareTo( "launchSound" ) == 0 ) 
				{
					
				}
				else if( attribute.startsWith( "launchSound" ) && attribute.endsWith( "Volume" ) ) 
				{
					
				}
				else if( attribute.startsWith( "launchSound" ) && attribute.endsWith( "PitchVariance" ) ) 
				{
					
				}
				else if( attribute.startsWith( "launchSound" ) && attribute.endsWith( "VolumeVariance" ) ) 
				{
					
				}
				else if( attribute.compareTo( "effectDuration" ) == 0 ) 
				{
					mEffectDuration = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "minRotationSpeed" ) == 0 ) 
				{
					mMinRotationSpeed = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "maxRotationSpeed" ) == 0 ) 
				{
					mMaxRotationSpeed = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "parabolicScale" ) == 0 ) 
				{
					mParabolicScale = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "parabolicHeight" ) == 0 ) 
				{
					mParabolicHeight = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "speed" ) == 0 ) 
				{
					// Speed is stored scaled by Can.BASE_SIZE_FOR_ART_RESOURCES, so speed="2" is
					// stored as 2 × that base size.
					mMaxSpeed = Float.parseFloat( value ) * Can.BASE_SIZE_FOR_ART_RESOURCES;
				}
				else if( attribute.compareTo( "acceleration" ) == 0 ) 
				{
					mAcceleration = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "timeToImpact" ) == 0 ) 
				{
					mTimeToImpact = Float.parseFloat( value );
				}
				else if( attribute.compareTo( "displayTime" ) == 0 ) 
				{
					mDisplayTime = Float.parseFloat( value );
				}
			}
			// The next tag is either the root's own end tag, meaning there are no tech levels, or
			// the TechLevels start tag.
			parser.nextTag();
			int eventType = parser.getEventType();
			if( parser.getName().compareTo( mName ) == 0 && eventType == XmlPullParser.END_TAG ) 
			{
				
			}
			else
			{
				// Steps to the first level element, or straight to the TechLevels end tag when
				// TechLevels is empty; the break below catches that case.
				parser.nextTag();
				do 
				{
					if( parser.getName().compareTo( "TechLevels" ) == 0 ) 
					{
	
						 break;
					}
					ProjectileTechLevel techLevel = new ProjectileTechLevel();
					// Intensity stays 1 when the element has no effectIntensity attribute.
					techLevel.mEffectIntensity = 1.0f;
					for( i = 0; i < parser.getAttributeCount(); i++ ) 
					{
						String attribute = parser.getAttributeName( i );
						String value = parser.getAttributeValue( i );
						if( attribute.compareTo( "effectIntensity" ) == 0 ) 
						{
							techLevel.mEffectIntensity = Float.parseFloat( value );
						}
						
						if( techLevel.mEffectIntensity <= 0.0f ) 
						{
							
						}
						if( techLevel.mEffectIntensity >= 1.0f ) 
						{
							
						}
					}
					mTechLevels.addElement( techLevel );
					// Two steps: first to this level's end tag, then to the next level's start tag
					// or the TechLevels end tag. This only lines up if each level element has no
					// child elements.
					parser.nextTag();
					parser.nextTag();
					eventType = parser.getEventType();
				} while( parser.getName().compareTo( "TechLevels" ) != 0 || eventType != XmlPullParser.END_TAG );
			}
			String path = "/Projectiles/";
			// A sprite attribute takes precedence; the image attribute is used only when no sprite
			// was given.
			if( spriteString != null ) 
			{
				mSprite = new Sprite( spriteString, path );
			}
			else
			{
				mTextureID = Sprite.initTextureFromFile( imageString );
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( XmlPullParserException e )
		{
			e.printStackTrace();
		}
		try {
			if( inputStream != null ) inputStream.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}
		
		System.gc();
	}

	public ProjectileTechLevel getProjectileTechLevel( int index ) 
	{
		// Index follows document order; an index outside 0..size-1 makes Vector.elementAt throw
		// ArrayIndexOutOfBoundsException.
		return (ProjectileTechLevel)mTechLevels.elementAt( index );
	}
	
}
