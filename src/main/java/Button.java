/*
 * Builds an on-screen button from the attributes of one XML element, then animates and draws it
 * each frame. The constructor reads geometry, image names, selector names and label settings,
 * loads the images, and creates the label through setLabelWithString. updateWithElapsedTime moves
 * a child button between its parent's centre and its own offset using mTrackTimer, and runs a
 * separate press pulse timer. renderWithElapsedTime draws the image for the current state and then
 * the label, at the position the last update computed. Positions and sizes are fractions of the
 * canvas, turned into pixels only when drawing. mTrackTimer is shared: update uses it for position
 * and hiding, and render uses it for fade alpha and label visibility.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

public class Button
{
    Button                      mParent;
    /**
     * For a child, an offset that updateWithElapsedTime adds to the parent's centre; for a root
     * button it is copied once into the current centre.
     */
    float                       mCenterX, mCenterY;             //position relative to parent
    /**
     * Fractions of the canvas size; renderWithElapsedTime multiplies them by the canvas width and
     * height to get pixels.
     */
    float                       mCurrentCenterX, mCurrentCenterY;       //position relative to screen
    /**
     * Half of the XML width and height: the constructor reads the full size and halves it after
     * parsing.
     */
    float                       mHalfWidth, mHalfHeight;
    /**
     * Half-size of the touch area: the half-size plus the expandHitRegion margin.
     */
    float                       mHalfHitRegionWidth, mHalfHitRegionHeight;
    float                       mScale;
    
    Image                  	mTextureID;
    Image                  	mDisabledTextureID;
    Image                  	mPressedTextureID;
    Image                  	mSelectionTextureID;
    Image                  	mToggleTextureID;
    
    String                      mPressSelector = null;
    String                      mReleaseSelector = null;
    String                      mEnterSelector = null;
    String                      mExitSelector = null;
    
    MapScreen             	mView;
    
    public boolean				mSkipLabelDraw = false;
    Text                        mLabelText;
    String                      mName;
    tTextAlignmentType          mLabelAlignment;
    Color                       mLabelColor;
    float                       mLabelOffsetX, mLabelOffsetY;
    int                         mLabelFontSize;
    float                       mLabelWidth, mLabelHeight;
    tButtonAnimationType        mAnimationType;
    tButtonState                mState;
    
    /**
     * Runs from 0 (collapsed onto the parent) to 1 (fully out), starting at 1; rendering also
     * reads it for fading and label visibility.
     */
    float                       mTrackTimer;
    /**
     * Pulse value clamped to 0..1, falling while the button is pressed and rising otherwise.
     */
    float                       mPressTimer;
    
    /**
     * Vertical shift added to the current centre only when the image is drawn; the label does not
     * move with it.
     */
    float                       mXOffset;
    float                       mYOffset;
    
    boolean                     mIsHidden;
    boolean                     mIsDisabled;
    boolean                     mTrackParentPos;
    boolean                     mFadeAnimation;
    boolean                     mTranslateAnimation;
    boolean                     mScaleWhenPressed;
    
    boolean						mIsToggleable;
    boolean                     mIsToggled;
    /**
     * Time, in the units of dt, for mTrackTimer to cross its whole 0..1 range; kButtonPulseSpeed
     * does the same for mPressTimer.
     */
    public static float         kTrackParentSpeed = 0.2f;
    public static float         kButtonPulseSpeed = 0.1f;
    public static float         kButtonPressedScale = 0.9f;
    public static String        kLabelFontName = "Arial";
    
    
    public Button()
    {
    
    }
    
    /**
     * Reads only the attributes of the element the parser is currently on and never advances the
     * parser. The view is used for the label text and for the shared selector image.
     */
    public Button(MapScreen view, XmlPullParser parser, Button parentButton)
    {
        mParent = parentButton;
        mView = view;
        
        
        mCenterX = 0;
        mCenterY = 0;
        mHalfWidth = 0;
        mHalfHeight = 0;
        mCurrentCenterX = 0;
        mCurrentCenterY = 0;
        // Both timers start at 1, which means fully extended and not pressed.
        mTrackTimer = 1.0f;
        mPressTimer = 1.0f;
        mTextureID = null;
        mPressedTextureID = null;
        mDisabledTextureID = null;
        mToggleTextureID = null;
        mHalfHitRegionWidth = 0;
        mHalfHitRegionHeight = 0;
        mScale = 1.0f;
        mState = tButtonState.kButtonState_Enabled;
        mAnimationType = tButtonAnimationType.kButtonAnimationType_Translate;
        mPressSelector = null;
        mReleaseSelector = null;
        mEnterSelector = null;
        mExitSelector = null;
        mLabelText = null;
        mIsHidden = false;
        mIsDisabled = false;
        mTrackParentPos = true;
        mFadeAnimation = false;
        mTranslateAnimation = true;
        mScaleWhenPressed = false;
        mIsToggled = false;
        mIsToggleable = false;
        mXOffset = 0;
        mYOffset = 0;
        mLabelText = null;
        mLabelAlignment = tTextAlignmentType.kTextAlignmentType_Center;
        mLabelOffsetX = 0;
        mLabelOffsetY = 0;
        mLabelFontSize = 8;
        mLabelWidth = 0.05f;
        mLabelHeight = 0.057f;
        // All colour components start at zero and stay so, because the labelColor attribute is
        // skipped below; setLabelWithString copies these zeros into the label.
        mLabelColor = new Color();
        mLabelColor.setR(0);
        mLabelColor.setG(0);
        mLabelColor.setB(0);
        mLabelColor.setA(0);
        
        
        String pSelector = null;
        String rSelector = null;
        String eSelector = null;
        String exSelector = null;
        String texID = null;
        String ptexID = null;
        String dtexID = null;
        String stexID = null;
        String ttexID = null;
        String labelText = null;
        float expandHitRegion = 0;
        
        // The element's tag name becomes the button's name, which forms compare against, for
        // example "Forward".
        mName = parser.getName();
        
        // Attributes may come in any order, a repeated one keeps its last value, and unknown names
        // are ignored. A malformed number makes parseFloat or parseInt throw NumberFormatException
        // out of the constructor.
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            String attr = parser.getAttributeName(i);
            
            if (attr.compareTo("centerx") == 0)
            {
                mCenterX = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("centery") == 0)
            {
                mCenterY = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("width") == 0)
            {
                // Holds the full width for now; it is halved after the loop.
                mHalfWidth = Float.parseFloat(parser.getAttributeValue(i));
                
            }
            else if (attr.compareTo("height") == 0)
            {
                mHalfHeight = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("expandHitRegion") == 0)
            {
                // Added to each half-size, so the hit region grows by twice this value across its
                // whole width and height.
                expandHitRegion = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("image") == 0)
            {
                texID = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("pressedImage") == 0)
            {
                ptexID = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("disabledImage") == 0)
            {
                dtexID = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("selectionImage") == 0)
            {
                stexID = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("toggleImage") == 0)
            {
                ttexID = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("pressSelector") == 0)
            {
                pSelector = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("releaseSelector") == 0)
            {
                rSelector = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("enterSelector") == 0)
            {
                eSelector = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("exitSelector") == 0)
            {
                exSelector = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("labelText") == 0)
            {
                labelText = parser.getAttributeValue(i);
            }
            else if (attr.compareTo("labelFontSize") == 0)
            {
                mLabelFontSize = Integer.parseInt(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("labelWidth") == 0)
            {
                mLabelWidth = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("labelHeight") == 0)
            {
                mLabelHeight = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("labelOffsetX") == 0)
            {
                mLabelOffsetX = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("labelOffsetY") == 0)
            {
                mLabelOffsetY = Float.parseFloat(parser.getAttributeValue(i));
            }
            else if (attr.compareTo("clickSound") == 0 ||
                     (attr.startsWith("clickSound") && attr.endsWith("Volume")) ||
                     (attr.startsWith("clickSound") && attr.endsWith("PitchVariance")) ||
                     (attr.startsWith("clickSound") && attr.endsWith("VolumeVariance")))
            {
                //click sound attributes are ignored
            }
            else if (attr.compareTo("labelColor") == 0)
            {
                //label colour attribute is ignored
            }
            else if (attr.compareTo("labelAlignment") == 0)
            {
                String val = parser.getAttributeValue(i);
                
                // Only "left" and "right" are recognised; any other value, including an empty one,
                // gives centre alignment.
                if (val.compareTo("left") == 0)
                {
                    mLabelAlignment = tTextAlignmentType.kTextAlignmentType_Left;
                }
                else if (val.compareTo("right") == 0)
                {
                    mLabelAlignment = tTextAlignmentType.kTextAlignmentType_Right;
                }
                else
                {
                    mLabelAlignment = tTextAlignmentType.kTextAlignmentType_Center;
                }
            }
            else if (attr.compareTo("fadeAnimation") == 0)
            {
                // Only the exact lowercase string "yes" turns these flags on; "Yes" or "true" turn
                // them off.
                mFadeAnimation = (parser.getAttributeValue(i).compareTo("yes") == 0);
            }
            else if (attr.compareTo("translateAnimation") == 0)
            {
                mTranslateAnimation = (parser.getAttributeValue(i).compareTo("yes") == 0);
            }
            else if (attr.compareTo("scaleWhenPressed") == 0)
            {
                mScaleWhenPressed = (parser.getAttributeValue(i).compareTo("yes") == 0);
            }
            else if (attr.compareTo("animationType") == 0)
            {
                String val = parser.getAttributeValue(i);
                
                // Any value other than "scale" selects the translate animation.
                mAnimationType = (val.compareTo("scale") == 0) 
                		? tButtonAnimationType.kButtonAnimationType_Scale 
                				: tButtonAnimationType.kButtonAnimationType_Translate;
            }
        }
        
        // An empty image name counts as absent, so no resource load is attempted for it.
        if (texID != null && texID.length() == 0)
        {
            texID = null;
        }
        
        if (ptexID != null && ptexID.length() == 0)
        {
            ptexID = null;
        }
        
        if (dtexID != null && dtexID.length() == 0)
        {
            dtexID = null;
        }
        
        if (stexID != null && stexID.length() == 0)
        {
            stexID = null;
        }
        
        if (ttexID != null && ttexID.length() == 0)
        {
            ttexID = null;
        }
        
        // Example: width="0.2" gives mHalfWidth 0.1. This must happen before the hit region is
        // computed below.
        mHalfWidth *= 0.5f;
        mHalfHeight *= 0.5f;
        mPressSelector = pSelector;
        mReleaseSelector = rSelector;
        mEnterSelector = eSelector;
        mExitSelector = exSelector;
        
        // Images load from the /UserInterface/ resource folder. If one load throws IOException,
        // the loads after it in this block are skipped and their textures stay null.
        try 
	    {
	        mTextureID = (texID != null) ? Image.createImage ("/UserInterface/" + texID) : null;

	        if (ptexID != null)
            {
		        // For the pressed, disabled and toggle images, this file name reuses the view's
		        // loaded mSelector image instead of creating a new one; the normal and selection
		        // images have no such case.
		        if (ptexID.equals("button_selection_text.png"))
		        	mPressedTextureID = mView.mSelector;
		        else
		        	mPressedTextureID = Image.createImage ("/UserInterface/" + ptexID);
	        }

	        if (dtexID != null)
            {
	        	if (dtexID.equals("button_selection_text.png"))
	        		mDisabledTextureID = mView.mSelector;
	        	else
	        		mDisabledTextureID = Image.createImage ("/UserInterface/" + dtexID);	            
	        }

	        mSelectionTextureID = (stexID != null) ? Image.createImage ("/UserInterface/" + stexID) : null;

	        if (ttexID != null)
            {
		        if (ttexID.equals("button_selection_text.png"))
		        	mToggleTextureID = mView.mSelector;
		        else	        	
		        	mToggleTextureID = Image.createImage ("/UserInterface/" + ttexID);
	        }  
	    } 
	    catch (IOException ioe) { ioe.printStackTrace(); }
        
        // A button becomes toggleable only when a toggle image was actually obtained, so a failed
        // load leaves it non-toggleable.
        if (mToggleTextureID != null)
        {
            mIsToggleable = true;
        }
        
        // Example: width 0.2 and expandHitRegion 0.05 give a half hit width of 0.1 + 0.05 = 0.15.
        mHalfHitRegionWidth = expandHitRegion + mHalfWidth;
        mHalfHitRegionHeight = expandHitRegion + mHalfHeight;
        
        // A child is first placed at its parent's centre until updateWithElapsedTime moves it to
        // its offset; a root button takes its own centre, and update never moves it.
        if (mParent != null)
        {
            mCurrentCenterX = mParent.mCenterX;
            mCurrentCenterY = mParent.mCenterY;
        }
        else
        {
            mCurrentCenterX = mCenterX;
            mCurrentCenterY = mCenterY;
        }
        
        // Runs last because setLabelWithString reads the position and label settings set above.
        if (labelText != null && labelText.length() > 0)
        {
            //scan the string for \n and replace with a newline character
            String input = labelText;
            StringBuffer output = new StringBuffer();
            
            for (int i = 0; i < input.length(); i++)
            {
            	// A backslash followed by n becomes one newline, so the characters A, backslash,
            	// n, B give A, newline, B; a backslash at the end or before any other character is
            	// copied as is.
            	if (input.charAt(i) == '\\' && i + 1 < input.length() && input.charAt(i + 1) == 'n')
            	{
            		output.append('\n');
            		// Skips the n so it is not copied as well.
            		i++;
            	}
            	else
            	{
            		output.append(input.charAt(i));
            	}
            }
            
            //now, output has the processed string
            setLabelWithString(output.toString());
        }
        
        // Asks the VM to collect garbage after the image loads; the VM may ignore the request.
        System.gc();
    }
    
    
    public void renderWithElapsedTime(Graphics g, float elapsed)
    {
    	// With fading on, the button vanishes once mTrackTimer * 255 truncates to 0, that is,
    	// below 1/255.
    	if (mIsHidden || (mParent != null && mParent.mIsHidden) || (mFadeAnimation && ((int)(mTrackTimer * 255) == 0)))
        {
            return;
        }
        
        Image texture = null;
        
        // Pressed uses the same image choice as enabled. Other states draw no image, and so does
        // Selected when it is not disabled and has no selection image; the label may still be
        // drawn.
        if (mState == tButtonState.kButtonState_Enabled || mState == tButtonState.kButtonState_Pressed)
        {
            if (mIsDisabled)
            {
                texture = mDisabledTextureID;
            }
            else if (mIsToggled)
            {
                texture = mToggleTextureID;
            }
            else
            {
                texture = mTextureID;
            }
        }
        else if (mState == tButtonState.kButtonState_Selected)
        {
            if (mIsDisabled)
            {
                texture = mDisabledTextureID;
            }
            else if (mSelectionTextureID != null)
            {
                texture = mSelectionTextureID;
            }
        }
        
        // Fixed at 1, so the label scale below works out to 1 - 0 * 2 = 1.
        float scale = 1.0f;
        
        if (texture != null)
        {
            // Example: a centre of (0.5, 0.5) with mYOffset -0.01 on a 240 by 320 canvas gives
            // (120, 156), since 0.49 * 320 = 156.8 is truncated.
            Point transformedPosition = new Point((int) (mCurrentCenterX * mView.mCanvas.getWidth()), 
            		(int) ((mCurrentCenterY + mYOffset) * mView.mCanvas.getHeight()));
            
            g.drawImage(texture, transformedPosition.x, transformedPosition.y, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        // With translate animation on, the label shows only once mTrackTimer reaches 0.999, so it
        // stays hidden while the button moves.
        if (mLabelText != null && !mSkipLabelDraw && (!mTranslateAnimation || (mTranslateAnimation && mTrackTimer >= 0.999f)))
        {
            // Example: with fading on and mTrackTimer 0.5, alpha is (int) 127.5 = 127.
            mLabelText.mAlpha = (mFadeAnimation) ? (int) (mTrackTimer * 255) : 255;
            mLabelText.mScale = 1.0f - (1.0f - scale) * 2.0f;
            mLabelText.renderWithElapsedTime(g,elapsed);
        }
    }
    
    /**
     * Replaces any current label with a new Text built from the label settings as they are now, so
     * later changes to width, height, alignment or font size apply only on the next call. A null
     * string removes the label.
     */
    public void setLabelWithString(String str)
    {
        if (str != null)
        {
        	mLabelText = null;
            mLabelText = new Text(str, mView, mLabelWidth, mLabelHeight, mLabelAlignment, kLabelFontName, mLabelFontSize);
            
            if (mLabelText != null)
            {
                // x and y are the label's top-left corner: for example, centre 0.5 and label width
                // 0.05 give x = 0.475.
                mLabelText.x = mCurrentCenterX - mLabelWidth * 0.5f;
                mLabelText.y = mCurrentCenterY - mLabelHeight * 0.5f;
                mLabelText.mAnchorX = mLabelOffsetX;
                mLabelText.mAnchorY = mLabelOffsetY;
                
                // The constructor always sets mLabelColor, so its zeros apply there; white is used
                // only if the field has been set to null. Alpha is not copied.
                if (mLabelColor != null)
                {
                	mLabelText.mRed = mLabelColor.getR();
                	mLabelText.mGreen = mLabelColor.getG();
                	mLabelText.mBlue = mLabelColor.getB();
                }
                else
                {
                	mLabelText.mRed = 255;
                	mLabelText.mGreen = 255;
                	mLabelText.mBlue = 255;
                }
            }
        }
        else
        {
        	mLabelText = null;
        }
    }
    
    /**
     * Advances both timers by dt and repositions the button and its label; renderWithElapsedTime
     * draws whatever position this last computed.
     */
    public void updateWithElapsedTime(float dt)
    {
    	if (mParent != null)
        {
            // The parent's mTrackParentPos decides the direction: true pulls the child in toward
            // the parent (timer to 0), and false pushes it out (timer to 1). Example: a dt of 0.05
            // changes the timer by 0.05 / 0.2 = 0.25, so a full move takes four such frames.
            if (mParent.mTrackParentPos)
            {
                mTrackTimer -= dt * 1.0f / kTrackParentSpeed;
                mTrackTimer = Math.max(mTrackTimer, 0);
            }
            else	
            {
                mTrackTimer += dt * 1.0f / kTrackParentSpeed;
                mTrackTimer = Math.min(mTrackTimer, 1);
            }
            
            if (mTranslateAnimation)
            {
                // Overwrites mIsHidden every frame, so the button is hidden only when almost fully
                // collapsed.
                mIsHidden = (mTrackTimer < 0.001f);
                
                float scale = mTrackTimer;
		    
                // Example: parent centre 0.5, offset 0.2 and timer 0.5 give 0.5 + 0.1 = 0.6.
                mCurrentCenterX = mParent.mCenterX + mCenterX * scale;
                mCurrentCenterY = mParent.mCenterY + mCenterY * scale;
                
                if (mAnimationType == tButtonAnimationType.kButtonAnimationType_Scale)
                {
                	// For the scale animation, mScale follows the same 0..1 value.
                	mScale = mTrackTimer;
                }
            }
            else
            {
                // Without translate animation the child sits at its full offset at once, and
                // mIsHidden is left as it was.
                mCurrentCenterX = mParent.mCenterX + mCenterX;
                mCurrentCenterY = mParent.mCenterY + mCenterY;
            }
        }	   
        //scalePulse
        if (mState == tButtonState.kButtonState_Pressed)
        {
            // With a pulse speed of 0.1, a dt of 0.05 moves mPressTimer by 0.5.
            mPressTimer -= dt * 1.0f / kButtonPulseSpeed;
            mPressTimer = Math.max(mPressTimer, 0);
        }
        else	
        {
            mPressTimer += dt * 1.0f / kButtonPulseSpeed;
            mPressTimer = Math.min(mPressTimer, 1);
        }
        
        // Re-centres the label on the button's current position each frame; mYOffset is not
        // applied to it.
        if (mLabelText != null)
        {
            mLabelText.x = mCurrentCenterX - mLabelWidth * 0.5f;
            mLabelText.y = mCurrentCenterY - mLabelHeight * 0.5f;
            
            if (mParent != null)
            {
                // While the parent's tracking is on, the anchors are the parent's centre plus the
                // offsets; otherwise they are the raw offsets.
                if (mParent.mTrackParentPos)
                {
                    mLabelText.mAnchorX = mParent.mCenterX + mLabelOffsetX;
                    mLabelText.mAnchorY = mParent.mCenterY + mLabelOffsetY;
                }
                else
                {
                    mLabelText.mAnchorX = mLabelOffsetX;
                    mLabelText.mAnchorY = mLabelOffsetY;
                }
            }
            else
            {
                mLabelText.mAnchorX = mLabelOffsetX;
                mLabelText.mAnchorY = mLabelOffsetY;
            }
        }
    }
};
