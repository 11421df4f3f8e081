/*
 * Holds a string with a pixel-sized box, colour and scale, and draws it centred in that box on an
 * MIDP Graphics. Position, anchor, width and height are fractions of the MapScreen size, and they
 * are converted to pixels. The render step always uses the small proportional font, which is bold
 * unless the scale is below 1. The graphics colour in use is saved and restored around each draw.
 * The shadow render does nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Text {
	
	 MapScreen 				mView;			// The MapScreen object our text is drawn to
	 float 					x, y, 			// Position
	 						mAnchorX, mAnchorY,			// Normalized offset for render anchor point 0.0-1.0 (50% = 0.5)
	 						mWidth, mHeight,		// Size of the text area
	 						mScale;
	 long					mTextureID;		// Bound texture id for the text
	 int 					mTextureWidth, mTextureHeight;
	 int					mRed, mGreen, mBlue, mAlpha;		// Draw color
	 tTextAlignmentType		mTextAlignment; // The text alignment
	 String 				mString;
	 int					mFontSize;
	
	
	public Text (String string, MapScreen view, float width, float height, tTextAlignmentType alignment, String fontFileWithExtension, int fontSize)
	{
		mView				= view;
		// Width and height arrive as view fractions; for example, 0.5 on a 240-pixel-wide view
		// gives 120.
		mWidth				= width * mView.width();
		mHeight				= height * mView.height();
		mScale				= 1.0f;
		mAnchorX			= 0.0f;
		mAnchorY			= 0.0f;
		mFontSize			= fontSize;
		
		float tWidth = width * mView.width();
		float tHeight = height * mView.height();
		
		mString				= new String(string);
		mTextAlignment		= alignment;
		mRed				= 255;
		mGreen				= 255;
		mBlue				= 255;
		mAlpha				= 255;
	}
	
	
	public void renderShadowWithElapsedTime(Graphics graphics, float elapsedTime, float offset)
	{
		//not implemented
	}
	
	/************
	 * setRGB
	 ************/
	public void setRGB (float r, float g, float b)
	{	
		// Maps 0..1 to 0..255 by truncation, so 0.5 gives 127; alpha is unchanged.
		mRed				= (int)(255.f * r);
		mGreen				= (int)(255.f * g);
		mBlue				= (int)(255.f * b);
	}
	
	public void setRGB (int r, int g, int b)
	{
		mRed=r;
		mBlue=b;
		mGreen=g;
	}
	
	
	/*******************************
	 * render 
	 *******************************/
	public void renderWithElapsedTime(Graphics graphics, float elapsedTime)
	{
		if (mString != "")
		{
			float tX = x * mView.width(); //scale back up!
			float tY = y * mView.height();
			float halfWidth = mWidth * 0.5f;
			float halfHeight = mHeight * 0.5f;
			
			//Uses scale (weak) to shrink text
			float scaledMinX = tX + halfWidth + (-halfWidth + mAnchorX * mView.width()) * mScale;
			float scaledMinY = tY + halfHeight + (-halfHeight + mAnchorY * mView.height()) * mScale;
			// The box midpoint is tX + halfWidth + mAnchorX·viewWidth·mScale; with x=0.1, a view
			// 240 pixels wide, mWidth 100, anchor 0 and scale 1, the box spans 24 to 124 with its
			// centre at 74.
			float scaledMaxX = tX + halfWidth + (+halfWidth + mAnchorX * mView.width()) * mScale;
			float scaledMaxY = tY + halfHeight + (+halfHeight + mAnchorY * mView.height()) * mScale;
			
			
			Font myFont;
			int color;
			// the small font size is always used
			mFontSize = 8;
			if(mFontSize == 16 ){
				myFont = Font.getFont(Font.FACE_PROPORTIONAL, mScale < 1.0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD ,Font.SIZE_LARGE);
			}
			else if(mFontSize == 0)
			{
				myFont = Font.getFont(Font.FACE_PROPORTIONAL, mScale < 1.0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD ,Font.SIZE_MEDIUM);
			}
			else
			{//small size, also default
				myFont = Font.getFont(Font.FACE_PROPORTIONAL, mScale < 1.0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD ,Font.SIZE_SMALL);
			}
			
			// Saved so that the colour can be restored after drawing and later drawing isn't
			// tinted.
			color = graphics.getColor();
			graphics.setFont(myFont);
			
			graphics.setColor(mRed, mGreen, mBlue);
			int strWidthInPixels = myFont.stringWidth(mString);
			int fontHeight = myFont.getHeight();
				try
				{
			// Anchor 0 is treated as TOP|LEFT, so the left edge is placed at the centre minus half
			// the string width, the top at the centre minus half the font height, and then raised
			// 3 pixels.
			graphics.drawString(mString, (int)(( scaledMaxX + scaledMinX - strWidthInPixels )/2.0), (int)(( scaledMaxY + scaledMinY - fontHeight)/2.0) - 3, 0);
				}
				catch (Exception e)
				{e.printStackTrace();}
			graphics.setColor(color);//reset
		}
	}
}
