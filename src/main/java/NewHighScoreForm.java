import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/****************************************************************
 * NewHighScoreForm
 ****************************************************************/
class NewHighScoreForm extends Form
{	
	/**
	 * Created in initFromFile, so rendering relies on initFromFile having run first.
	 */
	Font mTextFont;					

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	Constructor
	// Purpose:		Initialize any needed class variables here. Don't do any initialization here that should be occur each time the form is opened (onFormOpen instead)
	// In:			--
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public NewHighScoreForm() { }

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	initFromFile
	// Purpose:		Grab the form's element definitions from file
	// In:			formFilename - path to form definition file, aView - view instance, aUserInterface - form instance collection, aFormName - name of the form
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void initFromFile(String formFilename, MapScreen aView, UserInterface aUserInterface, String aFormName)
	{	
		// Let the superclass do the heavy lifting
		super.initFromFile(formFilename, aView, aUserInterface, aFormName);
		
		// Initialize the label font
		mTextFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onFormClose
	// Purpose:		When closing the form, delete the save game and clear the high score flag
	// In:			--
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onFormClose()
	{
		// Kill the save game here and now
		if(1==1)
		{
			// Runs on every close, whichever way the form is left. The high score flag is cleared
			// afterwards through mView.mMap, which must be non-null here.
			Map.deleteSaveGame();
		}
		
		// Don't need to know high score anymore
		mView.mMap.mHighScoreAchieved = false;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onButtonReleaseX
	// Purpose:		What to do when the X button is tapped
	// In:			aButton - the form's button instance that was tapped, touchPoint - the touch location
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onButtonReleaseX(Button aButton, Point touchPoint)
	{
		// Both a touch and the X button lead here. The arguments are ignored, which is why
		// touchStart can pass a null button.
		((ScoresForm) mUserInterface.switchToBackgroundFormWithName(UserInterface.kScoresFormNameID)).mMapName = mView.mMap.mName;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	onFormOpen
	// Purpose:		When opening the form, allocate any resources needed for the form's display and interaction
	// In:			--
	// Out:			--
	// Comment:		Note: if this form was a background form, it already existed (and was executing) behind other forms that may have pended on top
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onFormOpen()
	{
		// Let the superclass do whatever it needs to do
		super.onFormOpen();
	}
		
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	renderWithElapsedTime
	// Purpose:		Render the form
	// In:			g - graphics context, anElapsedTime - elapsed time (in seconds) since the previous render
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void renderWithElapsedTime(Graphics g, float anElapsedTime)
	{
		// Let the superclass do whatever it needs to do
		super.renderWithElapsedTime(g, anElapsedTime);
		
		// Set after the superclass render, so the text below is drawn over the form's elements in
		// this font and in yellow.
		g.setFont(mTextFont);
		
		g.setColor(255,255,26);
		
		// Both lines are centered on x = 120 by HCENTER and top-anchored at y 100 and 118, 18
		// pixels apart.
		g.drawString("NEW HIGH", 120, 100, Graphics.HCENTER | Graphics.TOP );
		g.drawString("SCORE", 120, 118, Graphics.HCENTER | Graphics.TOP );
		
		g.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public void showKeyboard()
	{
		
	}
	
	public void saveScore()
	{
		
	}

	public void textFieldDidEndEditing(Text aTextField)
	{	

	}
	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Function:	touchStart
	// Purpose:		onTouchStart event, invoked whenever a user touches the view; any touch leaves the form
	// In:			touchPoint - the touch location
	// Out:			--
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void touchStart(Point touchPoint)
	{
		// Any exception in the touch path is printed and swallowed, so it never reaches the
		// caller.
		try
		{
			// Grab the point 
			CGPoint touchLoc = new CGPoint(touchPoint.x, touchPoint.y);
			
			// Initialize
			mPressedButton = null;
			
			// Normalize coords 
			touchLoc.x /= (float)mView.width();
			touchLoc.y /= (float)mView.height();		
			
			mActiveButton = null;
			
			// Any touch anywhere leaves the form. mActiveButton is null at this point, which
			// onButtonReleaseX tolerates because it ignores its arguments.
			this.onButtonReleaseX(mActiveButton, touchPoint);

		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
}
