/*
 * About screen that pages through five fixed texts in one WrapText. The constructor builds the
 * first page by joining Can.MIDLET_VERSION_NUMBER between two static pieces. touchStart moves
 * mPhase forward from 0 to 4 on the right soft key or select and back on the left soft key. From
 * page 0 the left soft key leaves for the in-game options form. Rendering hides the right soft-key
 * image on the last page.
 */
import javax.microedition.lcdui.Graphics;

// Credits Form
class CreditsForm extends Form
{
	WrapText mText = null;
	String mTitle = "ABOUT";
	
	/**
	 * Index of the page shown in mText; it also decides whether the right soft key is drawn.
	 */
	int mPhase = 0;
	
	static String page0Text = "";
	static String page0Text1 = "Fieldrunners\n";
	static String page0Text2 = "\n\nBased on the game created and published by Pinecrest Games. TM & C 2009 Pinecrest Games, LLC. All rights reserved.\n\nDeveloped by Bluefield Software LLC.\n";
	static final String page1Text = "Published by Lakeview Mobile. Lakeview Mobile is a registered trademark of Lakeview Mobile, Inc. All rights reserved.\n" +
									"www.lakeview\n.example\n" +
									"help@\n" +
									"lakeview.example\n\n";
	static final String page2Text = "Lakeview Mobile\n\n" +
									"Producer:\n" +
									"Pat Morgan\n\n" +
									 "Sr. QA Engineer:\n" +
									 "Chris Taylor\n\n";
									 
	static final String page3Text = "Bluefield Software LLC\n\n" +
									"Production:\n" +
									"Sam Carter, Dana Brooks\n\n" +
									 "Development Team:\n" +
									"Robin Hayes and Casey Wells";
	
										
	static final String page4Text = "Art: Quinn Foster, Riley Grant, and Avery Stone\n\nTesting: Jesse Parker\n\nSpecial Thanks: Kelly Hunt, Blake Owens, and Reese Cole";
									 
	public CreditsForm()
	{
		super();
		// page0Text is static and is rebuilt on each construction, so the version number is joined
		// in at run time.
		page0Text = page0Text1 + Can.MIDLET_VERSION_NUMBER + page0Text2;
		// Starts on page 0, with the text placed and wrapped inside the Can about-text bounds.
		mText = new WrapText(page0Text, Can.ABOUT_TEXT_X, Can.ABOUT_TEXT_Y, Can.ABOUT_TEXT_WIDTH, 8);	
	}
	
	public void onFormOpen()
	{
	}
	

	public void handleButtonReleaseAction(Button button, Point pt)
	{
		// Dispatches only when the button's release selector matches exactly; a null button or any
		// other selector is ignored.
		if (button != null && 
			button.mReleaseSelector.compareTo("onButtonReleaseX:withTouches:withEvent:") == 0)
			{
				onButtonReleaseX(button, pt);
			}
	}
	
	// Event Handlers
	public void onButtonReleaseX(Button b, Point touches)
	{
		// Leaves the credits for the in-game options form.
		mUserInterface.switchToBackgroundFormWithName(UserInterface.kInGameOptionsFormNameID);
	}
	
	
	public void renderWithElapsedTime(Graphics ctx, float elapsedTime)
	{
		super.renderWithElapsedTime(ctx, elapsedTime);
		if (mView.mSoftLeft != null)
		{
			ctx.drawImage(mView.mSoftLeft, mView.mSoftLeftPos.x, mView.mSoftLeftPos.y, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (mView.mSoftRight != null)
		{
			// No right soft key is drawn on page 4, since there is no next page.
			if (mPhase != 4)
				ctx.drawImage(mView.mSoftRight, mView.mSoftRightPos.x, mView.mSoftRightPos.y, Graphics.HCENTER | Graphics.VCENTER);
		}
		Map.mArtFont.DrawString(ctx, mTitle, Can.ABOUT_TITLE_X, Can.MENU_TITLE_Y);
		
		mText.renderText(ctx);
	}
	
	public void touchStart(Point touch)
	{
		try
		{
			// Forward paging is skipped while KEY_CLR is pressed, and a forward press on page 4
			// does nothing.
			if (Key.mPressed != Key.KEY_CLR)
			{
				if (Key.mPressed == Key.KEY_SOFT_RIGHT || Key.mPressed == Key.KEY_SELECT)
				{
					// Go to Next
					if (mPhase == 0)
					{
						mPhase = 1;
						mText.changeText(page1Text);
					}
					else if (mPhase == 1)
					{
						mPhase = 2;
						mText.changeText(page2Text);
					}
					else if (mPhase == 2)
					{
						mPhase = 3;
						mText.changeText(page3Text);
					}
					else if (mPhase == 3)
					{
						mPhase = 4;
						mText.changeText(page4Text);
					}
					else
					{
					
					}
				}
			}
			
			{
				// This block runs whatever the CLR check found; each left soft key press steps one
				// page back, and on page 0 it leaves the form.
				if (Key.mPressed == Key.KEY_SOFT_LEFT)
				{
					// Go to previous
					if (mPhase == 5)
					{
						mPhase = 4;
						mText.changeText(page4Text);
					}
					else if (mPhase == 4)
					{
						mPhase = 3;
						mText.changeText(page3Text);
					}
					else if (mPhase == 3)
					{
						mPhase = 2;
						mText.changeText(page2Text);
					}
					else if (mPhase == 2)
					{
						mPhase = 1;
						mText.changeText(page1Text);
					}
					else if (mPhase == 1)
					{
						mPhase = 0;
						mText.changeText(page0Text);
					}
					else
					{
						this.onButtonReleaseX(mActiveButton, touch);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void touchEnd(Point touch)
	{
		try
		{
			// Clears the active button on release, then asks for garbage collection.
			mActiveButton = null;
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
}
