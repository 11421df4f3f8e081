import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParticleSystem
{
	/**
	 * Sizes the fixed buffers. Each particle is two triangles of 6 vertices: 12 position floats
	 * and 24 color ints (RGBA). 2000 particles give 24000 floats and 48000 ints. Spawning stops
	 * one short, at 1999 active particles.
	 */
	public static final int kMaxParticlesBatchSize		= 2000;
	

	float[] mParticleVertexPositions = null;
	float[] mParticleTexCoords = null;
	int[] mParticleColors = null;
	
	Vector mParticleList = null;							// Particle pool; the first mParticleCount entries are active
	
	String mName;											// String identifier for this particle system, used to allow table references
	float mEmissionInterval;								// How often should a particle be fired (read as particles per second, stored as seconds per particle; 0 disables automatic emission)
	float mLifetime;										// How long will each particle live ("age") (in seconds)
	float mLifetimeVariance;								// Allows variance in lifetime over particles in this system (in seconds)
	float mVelocity;										// How fast should each particle move (in pixels per second)
	float mSpread;											// At which angle should particles be ejected (read in degrees, stored as half angle in radians)
	float mGrowthRate;										// Do particles grow strong?
	float mScale;											// How big should the sprites be for this particle system
	float mMinInitialOrientationAngle;						// Allows particles to be spawned with different angles (always relative to replication position!) (read in degrees, stored in radians)
	float mMaxInitialOrientationAngle;						// Allows particles to be spawned with different angles (always relative to replication position!) (read in degrees, stored in radians)
	long mTextureID;										// Base texture used for particles in this system
	long mAlphaAdditiveTextureID;							// Alpha-additive texture used for particles in this system
	tBlendState mBlendState;									// One of the available blend state modes
	int mParticleCount;										// How many particles are currently in the mParticleList array
	int mTextureWidth;										// Actual width of the texture image
	int mTextureHeight;										// Actual height of the texture image
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:    ParticleSystem
	// Purpose:     Initialize an instance of the ParticleSystem class
	// In:          particleSystemFilename - the particle system filename
	// Out:         --
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public ParticleSystem(String particleSystemFilename)
	{
		mVelocity = 0;

		// Initialize
		mParticleCount = 0;
		
		// Allocated once here; after that, render rewrites only the positions and the alpha slots.
		mParticleVertexPositions = new float[kMaxParticlesBatchSize * 6 * 2];
		mParticleTexCoords = new float[kMaxParticlesBatchSize * 6 * 2];
		mParticleColors = new int[kMaxParticlesBatchSize * 6 * 4];
		mParticleList = new Vector();

		initParticleRenderData();
		
		// Load settings from file
		loadFromFile(particleSystemFilename);
	}

	/**
	 * Only resets the count. The pooled Particle objects stay and are reused by the next spawns.
	 */
	public void clearAllParticles()
	{
		mParticleCount = 0;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	initParticleRenderData
	// Purpose:		Initialize the fixed part of render data, to speed up render speed (say we have 2000 particles with 6 vertices each, then we only need to update the position and color data each frame, the texcoords remain the same)
	// In:			--
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void initParticleRenderData()
	{
		try
		{
	        // Set up the texCoords, this will never change, initialize just a single time!
			for(int particleOfInterest = kMaxParticlesBatchSize - 1; particleOfInterest >= 0; particleOfInterest--)
			{			
				int vertexIndex = particleOfInterest * 12;
				int colorIndex = particleOfInterest * 24;
				
				// Texture coordinates
	            mParticleTexCoords[vertexIndex + 0] = 0;
	            mParticleTexCoords[vertexIndex + 1] = 0;
	            // RGB is fixed white. Every fourth slot (3, 7, ... 23) is alpha and is left for
	            // renderWithElapsedTime to fill from opacity.
	            mParticleColors[colorIndex + 0] = 255;
	            mParticleColors[colorIndex + 1] = 255;
	            mParticleColors[colorIndex + 2] = 255;
	            
	            mParticleTexCoords[vertexIndex + 2] = 1;
	            mParticleTexCoords[vertexIndex + 3] = 0;
	            mParticleColors[colorIndex + 4] = 255;
	            mParticleColors[colorIndex + 5] = 255;
	            mParticleColors[colorIndex + 6] = 255;
	            
	            mParticleTexCoords[vertexIndex + 4] = 0;
	            mParticleTexCoords[vertexIndex + 5] = 1;
	            mParticleColors[colorIndex + 8] = 255;
	            mParticleColors[colorIndex + 9] = 255;
	            mParticleColors[colorIndex + 10] = 255;
	            
	            mParticleTexCoords[vertexIndex + 6] = 1;
	            mParticleTexCoords[vertexIndex + 7] = 0;
	            mParticleColors[colorIndex + 12] = 255;
	            mParticleColors[colorIndex + 13] = 255;
	            mParticleColors[colorIndex + 14] = 255;
	            
	            mParticleTexCoords[vertexIndex + 8] = 1;
	            mParticleTexCoords[vertexIndex + 9] = 1;
	            mParticleColors[colorIndex + 16] = 255;
	            mParticleColors[colorIndex + 17] = 255;
	            mParticleColors[colorIndex + 18] = 255;
	            
	            mParticleTexCoords[vertexIndex + 10] = 0;
	            mParticleTexCoords[vertexIndex + 11] = 1;
	            mParticleColors[colorIndex + 20] = 255;
	            mParticleColors[colorIndex + 21] = 255;
	            mParticleColors[colorIndex + 22] = 255;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:    loadFromFile
	// Purpose:     Load a particle system
	// In:          particleSystemFileName - the particle system filename
	// Out:         TRUE when the file was read, FALSE on a read or parse error
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean loadFromFile(String particleSystemFileName)
	{
		// getResourceAsStream yields null for a missing resource. Parse errors below are
		// printed, and the method returns false.
		boolean loaded = true;
		InputStream inputStream = this.getClass().getResourceAsStream(particleSystemFileName);
		
		KXmlParser xmlParser = new KXmlParser();
		
		try
		{
			// A null encoding lets the parser detect it from the document.
			xmlParser.setInput(inputStream, null);
		}
		catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}
		
	    try
	    {
	    	// The first tag is the root element, and its name becomes mName.
	    	xmlParser.nextTag();
	        
	        // Initialize
	        this.mName = xmlParser.getName();
			// Defaults are reset before parsing, so a reload keeps nothing from a previous file
			// and the file only overrides the attributes it lists.
			this.mBlendState         = tBlendState.kBlendState_Alpha;
			this.mLifetime           = 0.0f;
			this.mLifetimeVariance   = 0.0f;
			this.mSpread             = 0.0f;
			this.mVelocity           = 0.0f;
			this.mGrowthRate         = 0.0f;
			this.mScale              = 1.0f;
			this.mEmissionInterval   = 0.0f;
			this.mTextureID          = 0;
			this.mAlphaAdditiveTextureID = 0;
			String particleAlphaAdditiveImageName = null;
			this.mMinInitialOrientationAngle = 0.0f;
			this.mMaxInitialOrientationAngle = 360.0f;	// 360 degrees, makes sure that all particles leave the spawn point in different directions
			
			// Parse particle system attributes
	    	int numAttributes = xmlParser.getAttributeCount();
			for(int i = 0; i < numAttributes; i++)
			{
				String attrName = xmlParser.getAttributeName(i);
				String attrValue = xmlParser.getAttributeValue(i);
			
				// The base image is not used
				if(attrName.compareTo("image") == 0)
				{
				}
				else if(attrName.compareTo("alphaAdditiveImage") == 0)
				{
					particleAlphaAdditiveImageName = attrValue;
				}
				else if(attrName.compareTo("lifetime") == 0)
				{
					// parseFloat throws NumberFormatException on a malformed value. Neither catch
					// below handles it, so it leaves the method.
					mLifetime = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("lifetimeVariance") == 0)
				{
					mLifetimeVariance = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("spread") == 0)
				{
					mSpread = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("velocity") == 0)
				{
					mVelocity = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("growthRate") == 0)
				{
					mGrowthRate = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("scale") == 0)
				{
					mScale = Float.parseFloat(attrValue);
				}
	            // Set min initial orientation angle
				else if(attrName.compareTo("minInitialOrientation") == 0)
				{
					mMinInitialOrientationAngle= Float.parseFloat(attrValue);
				}
		   		// Set max initial orientation angle
				else if(attrName.compareTo("maxInitialOrientation") == 0)
				{
					mMaxInitialOrientationAngle = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("emissionRate") == 0)
				{
					// Read as particles per second and converted after the loop.
					mEmissionInterval = Float.parseFloat(attrValue);
				}
				else if(attrName.compareTo("blendingMode") == 0)
				{
					// None
					if(attrValue.compareTo("none") == 0)
					{
						// An unrecognized blendingMode value leaves the previous state, which is
						// alpha by default.
						mBlendState = tBlendState.kBlendState_None;
					}
					
					// Overwrite
					else if(attrValue.compareTo("overwrite") == 0)
					{
						mBlendState = tBlendState.kBlendState_Overwrite;
					}
					
					// Alpha
					else if(attrValue.compareTo("alpha") == 0)
					{
						mBlendState = tBlendState.kBlendState_Alpha;
					}
	                
	                // Multiply
	                else if(attrValue.compareTo("multiply") == 0)
					{
	                	mBlendState = tBlendState.kBlendState_Multiply;
					}
	                
					// Add
					else if(attrValue.compareTo("add") == 0)
					{
						mBlendState = tBlendState.kBlendState_Add;
					}
					
					// Alpha additive
					else if(attrValue.compareTo("alphaAdditive") == 0)
					{
						mBlendState = tBlendState.kBlendState_AlphaAdd;
					}
	                
	                // Count
	                else if(attrValue.compareTo("count") == 0)
					{
	                	mBlendState = tBlendState.kBlendState_Count;
					}
				}
			}	// For
			    
		    // Emission Rate is "particles per second" but it's a lot easier to think about if it's "seconds per particle"
			if(mEmissionInterval > 0.0f)
			{
				// Example: a rate of 20 becomes 0.05 seconds per particle. Zero or negative rates
				// disable emission.
				mEmissionInterval = 1.0f / mEmissionInterval;
			}
			else
			{
				mEmissionInterval = 0.0f;	// Disabled
			}

			// Adjustments
			mSpread              = (float)Math.toRadians(mSpread * 0.5f);
			// Spread was halved before conversion: 90 degrees becomes about 0.785 rad, so
			// particles leave within ±45°. The default orientation range of 0 to 360 degrees
			// becomes 0 to 2π.
			mMinInitialOrientationAngle = (float)Math.toRadians(mMinInitialOrientationAngle);
			mMaxInitialOrientationAngle = (float)Math.toRadians(mMaxInitialOrientationAngle);
	    }
	    catch(IOException e)
	    {
	    	e.printStackTrace();
	    	loaded = false;
	    }
	    catch (XmlPullParserException e)
	    {
			e.printStackTrace();
			loaded = false;
		}
	    
	    try
	    {
	    	if(inputStream != null) inputStream.close();
	    }
	    catch(IOException e)
	    {
	    	e.printStackTrace();
	    }
	    inputStream = null;
	    System.gc();
	    
	    return(loaded);
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	renderWithElapsedTime
	// Purpose:		Compute the render data of all particles that are currently active
	// In:			g - graphics context, anElapsedTime - elapsed time (in seconds) since the last call to this function
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void renderWithElapsedTime(Graphics g, float anElapsedTime)
	{
		// Initialize
		if(mParticleCount == 0) return;
		
			// Scratch corners for one quad, reused for every particle in this call.
			float xArray[] = new float[4];
	        float yArray[] = new float[4];
	        // Each particle's slice starts at 12·i floats and 24·i colors; particle 3 starts at 36
	        // and 72.
	        for(int particleOfInterest = mParticleCount-1; particleOfInterest >= 0; particleOfInterest--)
	        {
	        	Particle particle = (Particle)mParticleList.elementAt(particleOfInterest);
	        	
	        	int vertexIndex = particleOfInterest * 12;
				int colorIndex = particleOfInterest * 24;
	        	
	        	// Compute the vertex data for this item
	            xArray[0] = (-0.5f) * particle.mScale;
	            // Corners of a square centered on the origin, scaled by mScale: 0 (-,-), 1 (+,-),
	            // 2 (-,+), 3 (+,+). A scale of 0 collapses the quad to a point.
	            yArray[0] = (-0.5f) * particle.mScale;
	            xArray[1] =  (0.5f) * particle.mScale;
	            yArray[2] =  (0.5f) * particle.mScale;
	            xArray[2] = xArray[0];
	            xArray[3] = xArray[1];
	            yArray[1] = yArray[0];
	            yArray[3] = yArray[2];
	            
	            // Anticlockwise rotation matrix multiplication when
	            // [ x' ] = [cosine, -sine] * [ x ]
	            // [ y' ]   [sine, cosine]    [ y ]
	            float c = (float)Math.cos(particle.mAngle);
	            // Rotates about the particle's center before translating. Translating first would
	            // rotate around the world origin instead.
	            float s = (float)Math.sin(particle.mAngle);
	            for(int i = 0; i < 4; i++)
	            {
	                float oldX = xArray[i];
	                xArray[i] = xArray[i] * c - yArray[i] * s;
	                yArray[i] = oldX * s + yArray[i] * c;
	                
	                // incremented with the actual world space position
	                xArray[i] += particle.mX;
	                yArray[i] += particle.mY;
	            }
	            
	            mParticleVertexPositions[vertexIndex + 0] = xArray[0];
	            mParticleVertexPositions[vertexIndex + 1] = yArray[0];
	            // Opacity 0..1 maps to alpha 0..255 with truncation, so 0.5 gives 127. Values
	            // outside 0..1 are not clamped.
	            mParticleColors[colorIndex + 3] = (int)(255*particle.mOpacity);

	            mParticleVertexPositions[vertexIndex + 2] = xArray[1];
	            mParticleVertexPositions[vertexIndex + 3] = yArray[1];
	            mParticleColors[colorIndex + 7] = (int)(255*particle.mOpacity);

	            mParticleVertexPositions[vertexIndex + 4] = xArray[2];
	            mParticleVertexPositions[vertexIndex + 5] = yArray[2];
	            mParticleColors[colorIndex + 11] = (int)(255*particle.mOpacity);

	            // Corners 1 and 2 are written twice because the two triangles share that diagonal.
	            mParticleVertexPositions[vertexIndex + 6] = xArray[1];
	            mParticleVertexPositions[vertexIndex + 7] = yArray[1];
	            mParticleColors[colorIndex + 15] = (int)(255*particle.mOpacity);

	            mParticleVertexPositions[vertexIndex + 8] = xArray[3];
	            mParticleVertexPositions[vertexIndex + 9] = yArray[3];
	            mParticleColors[colorIndex + 19] = (int)(255*particle.mOpacity);

	            mParticleVertexPositions[vertexIndex + 10] = xArray[2];
	            mParticleVertexPositions[vertexIndex + 11] = yArray[2];
	            mParticleColors[colorIndex + 23] = (int)(255*particle.mOpacity);
	        }
			
	        if(mAlphaAdditiveTextureID > 0)
	        {
	        }
		
		
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:     spawnParticleAtPos
	// Purpose:      Manually spawns a particle at the specified location
	// In:           aPosX - x-position in world space, aPosY - y-position in world space
	// Out:          The spawned particle, or null if no particle is left
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public Particle spawnParticleAtPos(float aPosX, float aPosY)
	{
		// No more particle left?
		if((mParticleCount + 1) >= kMaxParticlesBatchSize)
		{
			// Returns null once 1999 particles are active, one below kMaxParticlesBatchSize.
			return(null);
		}
		else
		{
			// Reuses the pooled Particle at index mParticleCount, adding one when the pool is
			// not that large yet.
			if(mParticleCount == mParticleList.size()) mParticleList.addElement(new Particle());
			Particle particle = (Particle)mParticleList.elementAt(mParticleCount);	
		
		    // Init
	        particle.mX = aPosX;
	        particle.mY = aPosY;
	        // Both components get the scalar mVelocity; the directional overload replaces them.
	        particle.mVelocityX = mVelocity;
	        particle.mVelocityY = mVelocity;
	        particle.mScale = mScale;
	        particle.mOpacity = 0.0f;

	        // Random initial orientation within the configured range
			particle.mAngle = RandomUtilities.RANDOM_FLOAT_IN_RANGE(Math.min(mMinInitialOrientationAngle,mMaxInitialOrientationAngle),Math.max(mMinInitialOrientationAngle, mMaxInitialOrientationAngle));
	        
	        particle.mAge = 0.0f;
	        particle.mLifetime = mLifetime + RandomUtilities.RANDOM_FLOAT_IN_RANGE(-mLifetimeVariance * 0.5f, mLifetimeVariance * 0.5f);
	        
	        // Increase particle count by one
	        mParticleCount++;
			
	        return(particle);
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:     spawnParticleAtPos
	// Purpose:      Manually spawns a particle at the specified location and with the given direction
	// In:           aPosX - x-position in world space, aPosY - y-position in world space, aReplicationAngle - replication angle (in radians)
	// Out:          The spawned particle, or null if no particle is left
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public Particle spawnParticleAtPos(float aPosX, float aPosY, float aReplicationAngle)
	{
		// Let generic spawn function do the basics
		Particle particle = spawnParticleAtPos(aPosX, aPosY);
		if(particle == null)
		{
			return(null);
		}
		
	    // Our velocity calculations need to deal with an angle that is
	    // offset by the replication position angle
		float randomSpread = RandomUtilities.RANDOM_FLOAT_IN_RANGE(-mSpread, mSpread);
		// The random offset within ±mSpread is why mSpread is stored as a half angle. The base
		// direction is scaled by mVelocity and turned by aReplicationAngle plus that offset, so
		// every particle gets the same speed.
		Vector2f velocity = new Vector2f().initWithOrientationAxis();
		velocity.scaleBy(mVelocity);
		velocity.rotateBY(aReplicationAngle + randomSpread);
		
		particle.mVelocityX = velocity.x;
		particle.mVelocityY = velocity.y;
		
		return(particle);
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:     updateWithElapsedTime
	// Purpose:      Update positions and opacities of particles
	// In:           anElapsedTime - elapsed time (in seconds) since the last call to this function
	// Out:          --
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void updateWithElapsedTime(float anElapsedTime)
	{
		// Traverse the particle list
		for(int particleOfInterest = mParticleCount - 1; particleOfInterest >= 0; particleOfInterest--)
		{
			// Get particle of interest
			Particle particle = (Particle)mParticleList.elementAt(particleOfInterest);			
		
			// Update position
			particle.mX += particle.mVelocityX * anElapsedTime;
			// Walking from the last active index down means a removal that lowers mParticleCount
			// never skips an unvisited particle. Position advances before aging, so a particle
			// still moves on the update that removes it.
			particle.mY += particle.mVelocityY * anElapsedTime;
			
			// Update age and size
			particle.mAge += anElapsedTime;
			particle.mScale += mGrowthRate * anElapsedTime;
			
			// Fade in and out based on age (opacity should be 100% after 5% of live time, then stay at 100% for another 45%, after 50% start to fade again and be 0 at 100%)
			if(particle.mAge < particle.mLifetime * 0.5f)
			{
				// Example with a lifetime of 2 s: opacity reaches 1 at 0.1 s and stays capped at 1
				// until 1 s.
				particle.mOpacity = Math.min(particle.mAge / (particle.mLifetime * 0.05f), 1.0f);
			}
			else
			{
				// Falls linearly from 1 at half life to 0 at full life; at 1.5 s of 2 s it is 0.5.
				// A lifetime of 0 makes this -Infinity, and the particle is removed on the same
				// update.
				particle.mOpacity = 2.0f - (particle.mAge / (particle.mLifetime * 0.5f));				
			}
			
			// Is it time to deactivate it?
			if(particle.mAge > particle.mLifetime)
			{
				// Swap it with the last active particle
				if(mParticleCount > 1)
				{
					Particle lastParticle = (Particle)mParticleList.elementAt(mParticleCount - 1);
					if(lastParticle != particle)
					{
						mParticleList.setElementAt(lastParticle, particleOfInterest);
						mParticleList.setElementAt(particle, mParticleCount - 1);
					}
				}
				
				// Remove last particle from list
				mParticleCount--;
			}
		}
	}
}
