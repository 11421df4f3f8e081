import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks text into lines no wider than mWidth pixels and draws them down from (mXPos, mYPos).
 */
public class WrapText  {

	public  String mText;
	private String mLine;
	private int mLength;
	private int mWidth;
	private int mStart;
	private int mPosition;
	private Font mFont;
	private int mXPos;
	private int mYPos;
	private int mTempPosY;
	public Color mColor;
	int	mRed;
	int	mGreen;
	int mBlue;
	int mAlpha;
	int mFontSize;
	boolean mCenterMe;

	public WrapText( String pText, int x, int y, int pWidth, int fntSize ) {
		this.mText		= new String(pText);
		this.mLine		= new String();
		this.mLength	= this.mText.length();
		this.mWidth		= pWidth;
		this.mXPos		= x;
		this.mYPos		= y;
		this.mColor		= new Color( 242, 206, 48, 255 );
		this.mFontSize = fntSize;
		this.mRed		= 242;
		this.mGreen		= 206;
		this.mBlue		= 48;
		this.mAlpha		= 255;
		this.mFont		= null;
		// Only SIZE_LARGE and SIZE_MEDIUM are matched; any other fntSize falls back to the small
		// proportional font.
		if(this.mFontSize == (Font.SIZE_LARGE))
			this.mFont		= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		else if(this.mFontSize == (Font.SIZE_MEDIUM))
			this.mFont		= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		else
			this.mFont		= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public void changeText( String pText )
	{
		this.mText = pText;
		this.mLength = this.mText.length();
	}

	/**
	 * Returns the y just below the last drawn line, so callers can stack more content under it.
	 */
	public int renderText( Graphics g ) {
		try {
			//save color
			int savedColor	= g.getColor();

			//set text properties
			g.setFont( this.mFont );
			if( this.mColor != null ) {
				g.setColor(this.mColor.getR(), this.mColor.getG(), this.mColor.getB());
			}
			else {
				// Used only when mColor is null.
				g.setColor( 255, 255, 57 );
			}
			this.mPosition	= 0;
			this.mStart		= 0;
			// The step is a fixed 13 pixels per line whatever the font height, so three lines move
			// the y down 39 pixels.
			int lineHEIGHT = 13;
			String line		= new String("");
			g.setFont(this.mFont);

			// Loop for printing the text.
			mTempPosY = mYPos;
			while( this.hasMoreLines() )
			{
				this.mCenterMe = false;
				line = this.nextLine();
				line = line.trim();
				// Checking for "^" and Centering the statement
				try {
					// An empty trimmed line throws here, and the catch lets it draw as an empty
					// string.
					if( line.charAt(0) == '^' ) {
						mCenterMe = true;
						line = line.substring(1);
					}
				}catch(Exception e){}
				
				// Printing the text after Trim.
				if(!mCenterMe)
					g.drawString(line, mXPos, mTempPosY, Graphics.TOP|Graphics.LEFT);
				else
					g.drawString(line, (Can.VIEW_X>>1), mTempPosY, Graphics.TOP|Graphics.HCENTER);
				mTempPosY += lineHEIGHT;
			}
			// Assigning back some previous properties.
			g.setColor( savedColor );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTempPosY;
	}

	/*Check more text to be formatted.*/
	private boolean hasMoreLines()
	{
		// This is true while any character remains, so an empty text draws no lines.
		if(this.mPosition < this.mLength)
			return true;
		return false;
	}

	/*Returns the next line of text to draw, or null when none is left.*/
	private String nextLine()
	{
		String line = "";
		int length = this.mText.length();
		int end = this.next();

		if(this.mStart < length && end <=length)
		{
			line = this.mText.substring(this.mStart, end);
			this.mStart = end;
			// This drops the single space or newline after the break so the next line does not
			// start with it; mPosition moves too, to stay in step.
			if(this.mText.length()-1 > this.mStart)
			{
				if ( this.mText.charAt(this.mStart) == '\n' || this.mText.charAt(this.mStart) == ' ')
				{
					this.mPosition=this.mPosition + 1;
					this.mStart = this.mStart + 1;
				}
			}
		}
		else
		{
		return null;
		}
		return line;
	}

	/**Finds the end of the next section of text where the length of the section is defined by
	* having a string width smaller than or equal to the defined display  width.
	* @return the end index of the next section of text which has a length no
	* longer than the display width in pixels.
	*/
	private int next()
	{
		// Each pass adds one more word, and the loop stops at a newline or once the measured width
		// exceeds mWidth.
		int tEnd = this.getNextWord(mPosition);
		int tSpace = -1;
		this.mLine = this.mText.substring(mPosition, tEnd);
		int lineWidth=this.mFont.stringWidth(this.mLine);

		while(tEnd < this.mLength && lineWidth <= mWidth)
		{
			if ( this.mText.charAt(tEnd) == ' ' )
			{
				tSpace = tEnd;
			}
			else if ( this.mText.charAt(tEnd) == '\n' )
			{
				tSpace = tEnd;
				break;
			}
			// This steps past the separator so getNextWord finds the end of the following word.
			tEnd++;
			if( tEnd < this.mLength )
			{
				tEnd = this.getNextWord(tEnd);
				this.mLine = this.mText.substring(this.mPosition, tEnd);
				lineWidth = mFont.stringWidth(this.mLine) ;
			}
		}
		// If the whole rest fits, the line ends at the end of the text.
		if ( tEnd == this.mLength && lineWidth <= this.mWidth )
		{
			this.mPosition = tEnd;
		}
		else if ( tSpace == this.mPosition )
		{
			this.mPosition++;
		}
		else
		{
			// If no space was seen after mPosition, the word wider than mWidth is kept whole;
			// otherwise the break goes at the last space.
			if( tSpace < this.mPosition )
				this.mPosition = tEnd;
			else
				this.mPosition = tSpace;
		}
	return this.mPosition;
	}

	/*
	* Returns end of Next word in the text to be printed. 
	* 
	*/
	private int getNextWord(int pIndex)
	{
		// This returns the nearest space or newline at or after pIndex, or mLength if there is
		// none; for "ab cd" from 0 it gives 2.
		int nextSpace  = this.mText.indexOf(' ', pIndex);
		int nextEnter  = this.mText.indexOf('\n', pIndex);

		if(nextSpace == -1)
		{
			nextSpace = this.mLength;
		}
		if(nextEnter == -1)
		{
			nextEnter = this.mLength;
		}

		if(nextSpace < nextEnter)
		{
			return nextSpace;
		}
		else
		{
			return nextEnter;
		}
	}
}
