import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Sprite loads the animations, frames and tag points of a sprite from an .asc file
 * and renders its animation frames.
 *
 */
public class Sprite 
{
	//----------------
	//public methods
	//----------------
	public Sprite(String spriteFileName, String assetPrefix)
	{
		mAnchorY = 0;
		mAnchorX = 0;
		
		mSpriteFileName = spriteFileName;
		mTagPointNameMap = new Vector();
		mAnimationHashMap = new Vector();
		mAnchorY = 0;
		mAnchorX = 0;
		try{LoadFromFile(spriteFileName, assetPrefix);} catch( Exception e){}		
		
	}
	
//recursively goes through the filestream, grabbing everything up to the next LR-CF (a new line)
	String GetNextLine(InputStream fs)
	{
		StringBuffer line = new StringBuffer();
		
		int val = -1;
		try
		{
			while( (val = fs.read() ) != -1 )
			{
				if( val == 0x0A || val == 0x0D )//yes, we'll accept either LR or CR as a new line.
					break;
				line.append((char)val);
			}
		}catch(Exception e){}
		if( line.length() > 0 )
			return line.toString();
		if( val != -1 )
			return GetNextLine(fs);//if this is a blank line, we recursively want to ignore it.  return the first nonblank line
		else
			return null;//-1 indicates EOF
	}
	//----------------
	//Parsing Routines
	//----------------
	Vector SplitString(String wholeStr, char splitChar)
	{
		Vector arrayList = new Vector(); 
		
		int currentIndex = 0;
		int splitLoc = 0;
		int subStrCount = 0;
		while( (splitLoc = wholeStr.indexOf(splitChar,currentIndex)) != -1 )
		{
			arrayList.addElement(wholeStr.substring(currentIndex,splitLoc));
			subStrCount++;
			currentIndex = splitLoc + 1;
		}
		arrayList.addElement(wholeStr.substring(currentIndex,wholeStr.length()));//get the last one!
		
		return arrayList;
	}

	/**
	 * Expected order: header value, texture name line, tag point count, that many tag point name
	 * lines, then "anim", "file" and frame lines. Any parse error stops loading. Completed
	 * animations are kept, and the one being built is dropped.
	 */
	void LoadFromFile(String spriteFileName, String assetPrefix)
    {
	    //We'll add the filename to the prefix, for organizational purposes.
		StringBuffer filePath = new StringBuffer();
		filePath.append(assetPrefix);
    	filePath.append(spriteFileName);
    	String filePathStr = filePath.toString();
    	filePath.delete(0,filePath.length());
        
        //anim headers
        String RUD = "";
        
        //frame headers
        int frameAttach_X, frameAttach_Y, frameSlice_X, frameSlice_Y, frameSlice_W, frameSlice_H;
        frameAttach_X = frameAttach_Y = frameSlice_X = frameSlice_Y = frameSlice_W = frameSlice_H = 0;
        int numTagPoints = 0;
        //
        //texture support
        String texFileName = "";
        
        InputStream currFile = getClass().getResourceAsStream(filePathStr);
        
        int tagIndex = 0;
        int animCounter = 0;
        int frameCounter = 0;
        int textCounter = 0;
        
        //these values correspond to an entry in the map
        String currAnimName = "";
        Image currImage = null;
        //each frame will be associated with the current animation.  When we reach a new anim, this one will get freed
        String currFrameName = "";
        
        Animation currAnim = null;
        AnimationFrame currFrame = null;
       
        float animIntervalMSeconds = 0;
        
        //gotta loop through and read off the next set of values, just like scanf
        try{
        
    	//look for the header tag
    	int tagVal = Integer.parseInt(GetNextLine(currFile));
        // A wrong header only raises an alert, and parsing continues.
        if( tagVal != 36658 )
        {
        	Fieldrunners.alert("File is not a valid .asc file: "+spriteFileName);
        }
        
        //the texture name line is read but not used
        texFileName = GetNextLine(currFile);
        
	    //number of unique tag points:
	    int uniqueTagPoints = Integer.parseInt(GetNextLine(currFile));
        
	    for( int i = 0; i < uniqueTagPoints; i++ )
	    {
	       //"<tagpoint> Name\r"; //move through the tagpoints till the close, listing out the tagpoints...
	       String currLine = GetNextLine(currFile);
	       Vector tagPointNameVec = SplitString(currLine, ' ');
	       // The name is the second word. Its order here becomes its index into every frame's tag
	       // point list.
	       TagPointMap map = new TagPointMap((String)tagPointNameVec.elementAt(1), i);
	       mTagPointNameMap.addElement(map);
	    }
	    
	       
	       int j = 0;
	       currAnimName = "";
	       currAnim = null;
           String currLine = "";
	       int orientation = -1;
	       while( (currLine = GetNextLine(currFile)) != null )
	       {
			    
			    Vector spaceDividerVec = SplitString(currLine, ' ');
			    
			    //encounter an anim
			    if( "anim".compareTo((String)spaceDividerVec.elementAt(0))  == 0)
			    {
			        // Animations with no frames are discarded.
			        if( currAnim != null ) 
			        {
			        	if( currAnim.mAnimationFrameList.size() > 0 )
			        	{
			        		AnimationHash animHash = new AnimationHash(AnimationController.NameToID(currAnimName));
			        		animHash.AddAnimation(currAnim);
			        		mAnimationHashMap.addElement(animHash);
			        	}
			        }
			        //State machine.  Repeated lines ignored.
			        currAnimName = (String)spaceDividerVec.elementAt(1);
			        animIntervalMSeconds = Integer.parseInt((String)spaceDividerVec.elementAt(2));
			        // Example: an interval of 100 in the file becomes 0.3.
			        animIntervalMSeconds *= 0.003;
			        currAnim = new Animation(animIntervalMSeconds, AnimationController.NameToID(currAnimName));
			        continue;
			    }
			    else if( "file".compareTo((String)spaceDividerVec.elementAt(0)) == 0)
			    {
			        currFrameName = (String)spaceDividerVec.elementAt(1);
			  	   		  	    
							//we acquire the image associated with the animation, to pass it off to the AnimationFrames we'll init 
								
						currImage = Image.createImage(assetPrefix + currFrameName);	    
			      		continue;
			    }
 
			    //all the other lines describe a frame: slice rectangle and tag point count
			    frameSlice_X = Integer.parseInt((String)spaceDividerVec.elementAt(1));
			    frameSlice_Y = Integer.parseInt((String)spaceDividerVec.elementAt(2));
			    frameSlice_W = Integer.parseInt((String)spaceDividerVec.elementAt(3));
			    frameSlice_H = Integer.parseInt((String)spaceDividerVec.elementAt(4));
			    numTagPoints = Integer.parseInt((String)spaceDividerVec.elementAt(5));
			    currFrame = new AnimationFrame(currImage, frameSlice_X, frameSlice_Y, frameSlice_W, frameSlice_H);
			    TagPoint currTagPoint = null;
				    for( int i = 0; i < numTagPoints; i++ )
				    {
				        // Exactly numTagPoints lines follow each frame line. They are consumed
				        // here, so the outer loop never parses them.
				        currLine = GetNextLine(currFile);
				        spaceDividerVec = SplitString(currLine, ' ');
				        frameAttach_X = Integer.parseInt((String)spaceDividerVec.elementAt(1));
				        frameAttach_Y = Integer.parseInt((String)spaceDividerVec.elementAt(2));
				        orientation = Integer.parseInt((String)spaceDividerVec.elementAt(3));
				        currFrame.AddTagPoint(new TagPoint(frameAttach_X, frameAttach_Y, orientation));
				    }
				    // A frame line before any "anim" line throws here and ends the load.
				    currAnim.AddFrame(currFrame);
		    }
		    // The last animation has no following "anim" line to flush it, so it is stored here.
		    if( currAnim != null ) 
		    {
			     if( currAnim.mAnimationFrameList.size() > 0 )
			     {
			    	 	AnimationHash animHash = new AnimationHash(AnimationController.NameToID(currAnimName));	
			    	 	animHash.AddAnimation(currAnim);
			    	 	mAnimationHashMap.addElement(animHash);
			     }
		    }
		    currFile.close();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	try {
        		if( currFile != null ) currFile.close();
        	} catch(Exception closeError) {
        		closeError.printStackTrace();
        	}
        }
        
       mTagPointNameMap.trimToSize();
       mAnimationHashMap.trimToSize();
        
    }
	
	boolean doesContainAnimationWithID(int anim_ID)
	{
	    boolean ret = false;
	    
	    int hashSize = mAnimationHashMap.size();
	    for( int i = 0; i < hashSize; i++ )
	    {
	        AnimationHash workingHash = (AnimationHash) mAnimationHashMap.elementAt(i);
	        if( workingHash.mAnimationId == anim_ID )
	        {
	            ret = true;
	        }
	    }
	    return ret;
	}
	
	/*
	 * This is very slow...if needed better implement a hash map to avoid the sequential searches.*/ 
	boolean getTagPointPosRelativeToAnchorWithName(String tagPointName, int animation, int animationFrame, CGPoint pos)
	 {
	     boolean ret = false;
	     
	     //first we gotta find the Animation with the correct animation index, the int.
	     Animation currAnim = null;
	     int currFrameIndex = 0;
	     int hashSize = mAnimationHashMap.size();
	     for( int i = 0; i < hashSize; i++ )
	     {
	         AnimationHash workingHash = (AnimationHash) mAnimationHashMap.elementAt(i);
	         if( workingHash.mAnimationId == animation )
	         {
	             currAnim = workingHash.mAnimation;
	             break;
	         }
	     }
	     if( currAnim == null )//make sure the animation is there
	         return false;
	     //now, so we don't overrun, we clip by the max number of frames in the animation
	     int localNumFrames = currAnim.mAnimationFrameList.size();
	     if( localNumFrames > 0 )
	     {
	         // The frame index wraps: frame 5 of a 3-frame animation uses frame 2.
	         currFrameIndex = animationFrame%localNumFrames;
	     }
	     else
	         return ret;
	     
	     AnimationFrame currFrame = (AnimationFrame) currAnim.mAnimationFrameList.elementAt(currFrameIndex);
	     //now, we have the correct Animation, lets grab the TagPoint with the correct in the correct frame
	     TagPoint currTagPoint = null;
	     int tagPointID = -99;
	     int frameTagPointIndex = -1;
	     
	     
	     hashSize = mTagPointNameMap.size();
	     for( int i = 0; i < hashSize; i++ )
	     {
	    	 TagPointMap map = (TagPointMap) mTagPointNameMap.elementAt(i);
	    	 if( map.mTagPName.equals(tagPointName) )
	    	 {
	    		 tagPointID = map.mTagPIndex;
	    		 break;
	    	 }
	     }
	     
	     frameTagPointIndex = tagPointID;//we wanted the tag point index, now, we'll grab the tagpoint at that index in the current frame
	     
	     if( frameTagPointIndex >= 0 )
	     {//we found the frame index
	    	 currTagPoint = (TagPoint) currFrame.mTagPointList.elementAt(frameTagPointIndex);
	         
	         float anchorXOffset = 0;
	         float anchorYOffset = 0;
	         
	         // mAnchorTagID must be a valid index in this frame's tag point list.
	         TagPoint anchorTagPoint = (TagPoint)currFrame.mTagPointList.elementAt(mAnchorTagID);
	         anchorXOffset = anchorTagPoint.mPosX;
	         anchorYOffset = anchorTagPoint.mPosY;
	         
	         pos.x = currTagPoint.mPosX - anchorXOffset;
	         pos.y = currTagPoint.mPosY - anchorYOffset;
	     }
	     else
	     {//did not find an appropriate tag point, note we return true, even if we could not get a valid point
	         pos.x = 0;
	         pos.y = 0;
	     }
	     
	     ret = true;
	     return ret;
	 }	

	/**
	 * 
	 * Retrieve the animation from it's id 
	 * 
	 */
	 Animation getAnimationFromAnimID(int animationID)
	 {
	     Animation ret = null;
	     int hashSize = mAnimationHashMap.size();
	     for( int i = 0; i < hashSize; i++ )
	     {
	         AnimationHash workingHash = (AnimationHash) mAnimationHashMap.elementAt(i);
	         if( workingHash.mAnimationId == animationID )
	         {
	             ret = workingHash.mAnimation;
	             break;
	         }
	     }
	     
	     return ret;
	 }

	/**
	 * Always returns 0.
	 */
	public static int initTextureFromFile(String fileName)
	{
		 return 0;
	}
	
	/**
	 * Draws the frame so its anchor tag point lands on the position. Without tag points, or with a
	 * negative anchor id, it draws at 0,0. Colour and scale are not used.
	 */
	public boolean renderWithAnimationFrame(MapGraphics graphics, AnimationFrame frame, Color offsetColor, float positionX, 
            float positionY, float scaleX, float scaleY, 
            int mirrorType)//if we had a texture buffer, this is where we load the buffer
	{
		mAnchorY = 0;
		mAnchorX = 0;
		int X = 0;
		int Y = 0;
		if( mAnchorTagID >= 0  )
		{
		    if( frame.mTagPointList != null && frame.mTagPointList.size() >= 1)
		    {
			    int tagListSize = frame.mTagPointList.size();
			    if( mAnchorTagID >= tagListSize || mAnchorTagID < 0 )
			    {//prob rearranged the tags
			    	// The clamped anchor id stays changed for every later call.
			    	mAnchorTagID = tagListSize - 1;
			    }
			    
			    TagPoint anchorTagPoint = (TagPoint) frame.mTagPointList.elementAt(mAnchorTagID);
			    if( anchorTagPoint != null )
			    {
			        mAnchorY = anchorTagPoint.mPosY;
			        mAnchorX = anchorTagPoint.mPosX;
			        
			        X = (int) (positionX - mAnchorX);
			        Y = (int) (positionY - mAnchorY);
			       
			    }
		    }
		}
	
		if( mirrorType == tMirrorType.kMirrorType_Horizontal ){//  The image needs to be flipped left to right
			graphics.drawImage(frame.mMirroredImage, X, Y, 0);
		}
		else{//we either have no flags, or a different kind of flag
			graphics.drawImage(frame.mImage, X, Y, 0);
		}
		return true;
	}

	/**
	 * Draws the frame centred on the position and ignores tag points. Only the anchor id clamp has
	 * a lasting effect.
	 */
	public  boolean renderProjectileWithAnimationFrame(MapGraphics graphics, AnimationFrame frame, Color offsetColor, float positionX, 
	            float positionY, float scaleX, float scaleY, 
	            int mirrorType)//if we had a texture buffer, this is where we load the buffer
	{
		
		if( mAnchorTagID >= 0  )
		{
			if( frame.mTagPointList != null && frame.mTagPointList.size() >= 1 )
			{
		        int tagListSize = frame.mTagPointList.size();
		        if( mAnchorTagID >= tagListSize || mAnchorTagID < 0 )
		        {//prob rearranged the tags
		        	mAnchorTagID = tagListSize - 1;
		        }
		    }    
			}
	    
	
		if( mirrorType == tMirrorType.kMirrorType_Horizontal )//  The image needs to be flipped left to right
	    {
			graphics.drawImage(frame.mMirroredImage, (int)positionX, (int)positionY, Graphics.VCENTER|Graphics.HCENTER);
			return true;
	    }
	    else//we either have no flags, or a different kind of flag
	    {	
			graphics.drawImage(frame.mImage, (int)positionX, (int)positionY, Graphics.VCENTER|Graphics.HCENTER);
			return true;
	
	    }
	}
	
	Vector mAnimationHashMap;//since frames are unique to animations, and not likely to be reused in difft animations, its fine
	Vector mTagPointNameMap;
	/**
	 * Defaults to 0, which makes the first tag point of each frame the anchor.
	 */
	int mAnchorTagID;
	float mAnchorY;
	float mAnchorX;
	String mSpriteFileName;
}
