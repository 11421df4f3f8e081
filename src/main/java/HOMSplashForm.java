/*
 * Splash screen that stops sound when opened and ends the application once timeToWaitForSplash
 * seconds of render time have passed, or at once when KEY_0 is pressed.
 */
import javax.microedition.lcdui.Graphics;

class HOMSplashForm extends Form
{


	boolean shouldShowLoadingBarNow = false;
	boolean mShowFirstBarImage = false;
	long loadingBarStartTime = 0;
	
	
	
    String mTitle = "";		
	Button mForwardButton;
	float totalElapsedTime = 0.0f; 
	public static float timeToWaitForSplash = 3.0f;
	Button mBackButton;
	int mButtonPos = 0;	
	private int kSelectBackId = 1;

	public void onFormOpen()
	{
		Can.SOUNDPLAYER.stop();
	}	


		
	public void onButtonForward(Button button, Point touches)
	{			
		try
		{
			// Destroys the application through the view's map, then marks the view not alive; any
			// exception is only printed.
			mView.mMap.mApp.destroyApp(true);
			mView.mAlive = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
    public void renderWithElapsedTime(Graphics g, float elapsedTime)
    {
            super.renderWithElapsedTime(g, elapsedTime);

            // Time adds up across frames: with the default 3.0, the first render past 3 seconds
            // calls onButtonForward, and so does each later render.
            totalElapsedTime += elapsedTime;

            if (totalElapsedTime > timeToWaitForSplash)
                    onButtonForward(null, null);
    }
    
    public void touchStart(Point point)
    {
    	try
    	{
                    CGPoint touch = new CGPoint(point.x, point.y);
                    mPressedButton = null;
                    touch.x/=mView.width();
                    touch.y/=mView.height();
                    mActiveButton = null;
                    // KEY_0 skips the wait.
                    if(Key.mPressed == Key.KEY_0)
                    {
                            onButtonForward(null, null);
                    }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void touchEnd(Point point)
    {
    }
	

	
	
}
