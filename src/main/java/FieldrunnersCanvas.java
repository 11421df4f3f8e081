/*
 * Runs the game's frame loop on its own thread. Each pass times the frame and shows the logo
 * sequence until it finishes, then swaps in a MapScreen. It draws the active screen into one
 * cached Graphics and flushes it. Pointer events are stored in mTapPoint and forwarded to
 * mCurrentScreen. hideNotify saves and pauses the map and stops sound; showNotify either starts
 * the loop or resumes the map. restart sets a flag that the loop reads at the top of its next
 * pass.
 */
import javax.microedition.lcdui.Graphics;

public class FieldrunnersCanvas extends LanscapeCanvas implements Runnable {

    public long mElapsedTime = 0;

    public long mFrameTime = 0;

    public long mNumFrames = 0;

    public double mAVGFrameTime = 0.0f;

    public long mMillisAtCurrentFrame = 0;
    /**
     * -1 means no frame has been timed yet, so the first pass leaves mFrameTime at 0 and adds
     * nothing to mElapsedTime.
     */
    public long mMillisAtLastFrame = -1;

    public Thread mThread = null;
    private Graphics graphics = null;
    
    FieldrunnersScreen mCurrentScreen = null;
    LogoScreen mLogoViewer = null;
    MapScreen mMapScreen = null;

    Fieldrunners mApp = null;

    public Point mTapPoint = null;
    
    public boolean mRestart = false;
    
    protected FieldrunnersCanvas(boolean isFullscreen, boolean hardwareSupport,
            Fieldrunners app) {
        super(isFullscreen, hardwareSupport);

        mApp = app;
        mTapPoint = new Point(0,0);

        // Properties come from the application descriptor or manifest. A non-positive cleanup
        // threshold is stored as -1, and a value that is not a number makes parseLong throw out of
        // the constructor.
        String property = mApp.getAppProperty("MW-Cleanup-Threshold");
        if(property != null) {
            Can.CLEANUP_THRESHOLD = Long.parseLong(property);
            if(Can.CLEANUP_THRESHOLD <= 0) {
                Can.CLEANUP_THRESHOLD = -1;
            }
        }

        Can.setMidletVersionNumber(mApp.getAppProperty("MIDlet-Version"));
        
        property = mApp.getAppProperty("MW-Help-Text-Width");
        if(null != property) {
            int width = Integer.parseInt(property);
            if(width > 0) {
                Can.HELP_TEXT_WIDTH = width;
            }
        }

        property = mApp.getAppProperty("MW-Show-Heap");
        if(null != property) {
            // Only the exact string true turns the heap display on; any other value turns it off.
            Can.DEBUG_SHOW_HEAP_IN_GAME = (property.compareTo("true") == 0);
        }
        
        Can.SOUNDPLAYER = new SoundPlayer();
    }

    public Graphics GetCanvasGraphics() {
        // The Graphics is fetched and cleared to black only once. sizeChanged resets it to null,
        // so the next frame fetches and clears a fresh one.
        if (graphics == null) {

            graphics = this.getGraphics();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        return graphics;
    }
    
    protected void hideNotify() {
        try
        {
            // The game state is saved before pausing, and the playback button is marked toggled
            // alongside the PAUSED status. Any exception here is printed, so the sound is still
            // stopped below.
            if(mMapScreen != null && mMapScreen.mMap != null) {
                mMapScreen.mMap.saveGameState();
                mMapScreen.mMap.mGameHudForm.setStatusString("PAUSED", 0.0f, true);
                mMapScreen.mMap.mGameHudForm.mPlaybackButton.mIsToggled = true;
                mMapScreen.mMap.pauseGame();
                mMapScreen.mMap.suspendGameState();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }        
        
        try {
            Can.SOUNDPLAYER.stop();
        }
        catch (Exception e) {}
    }
    
    /**
     * Asks the sound player to restart with a count of 30, the same settings showNotify uses on
     * resume.
     */
    protected void startApp() {
        Can.SOUNDPLAYER.mNeedSoundRestart = true;        
        Can.SOUNDPLAYER.mNeedSoundRestartCount = 30;
    }
    
    protected void showNotify() {
        
        // While no map screen exists, including after the map has finished, this builds a new logo
        // sequence and a new loop thread. Reassigning mThread makes any older loop fail its while
        // test and end.
        if(mMapScreen == null) {
            this.setFullScreenMode(true);
            mLogoViewer = new LogoScreen();
            mLogoViewer.AddLogo("/hom_splash.png",1);
            mLogoViewer.AddLogo("/hom_splash.png",3);
            mLogoViewer.AddLogo("/FieldrunnersSplash.png",3);
            mLogoViewer.AddLogo("/SplashMW.png",1);
            mLogoViewer.AddLogo("/UserInterface/title_screen_wide.png",1);
            mCurrentScreen = mLogoViewer;
            mThread = new Thread(this);
            mThread.start();
        }
        else {
            Can.SOUNDPLAYER.mNeedSoundRestart = true;
            Can.SOUNDPLAYER.mNeedSoundRestartCount = 30;
            // Wakes any thread waiting on the loop thread's monitor before the map resumes and
            // refreshes its round text.
            synchronized (mThread) {
                mThread.notifyAll();
            }
            mMapScreen.mMap.unpauseGame();
            mMapScreen.mMap.updateStatusTextWithCurrentRound();
        }
    }

    protected void sizeChanged(int width, int height) {
        graphics = null;
        super.sizeChanged(width, height);
    }

    protected void pointerPressedLandscape(int x, int y) {

        // The tap point is dropped once the map screen has finished.
        if (mTapPoint == null) return;
        mTapPoint.x = x;
        mTapPoint.y = y;
        
        // Presses and releases pass the elapsed game time to Key.process; drags do not.
        Key.process(mElapsedTime);

        if (mCurrentScreen != null) {
            mCurrentScreen.pointerPressed(x, y);
        }       
     
    }

    protected void pointerDraggedLandscape(int x, int y) {

        // The tap point is dropped once the map screen has finished.
        if (mTapPoint == null) return;
        mTapPoint.x = x;
        mTapPoint.y = y;

        if (mCurrentScreen != null) {
            mCurrentScreen.pointerDragged(x, y);
        }       
     
    }

    protected void pointerReleasedLandscape(int x, int y) {
        
        // The tap point is dropped once the map screen has finished.
        if (mTapPoint == null) return;
        mTapPoint.x = x;
        mTapPoint.y = y;

        Key.process(mElapsedTime);

        if (mCurrentScreen != null) {
            mCurrentScreen.pointerReleased(x, y);
        }
     
    }

    public void run() {

        try
        {
            long cleanupCounter = 0;
            
            while (mThread == Thread.currentThread()) {

                mMillisAtCurrentFrame = System.currentTimeMillis();

                if (mMillisAtLastFrame != -1) {

                    mFrameTime = mMillisAtCurrentFrame - mMillisAtLastFrame;
                       
                    mElapsedTime += mFrameTime;
                    // Running mean over all timed frames. Example: an average of 20 ms over 4
                    // frames and a new 30 ms frame give (20*4+30)/5 = 22 ms.
                    mAVGFrameTime = (mAVGFrameTime * mNumFrames + mFrameTime)
                            / (mNumFrames + 1);
                    mNumFrames++;
                }

                Graphics g = GetCanvasGraphics();
                // A restart drops both screens and builds a fresh MapScreen before the logo check.
                // The logos are skipped, and the new map draws in this same pass.
                if(mRestart) {
                	
                	mLogoViewer=null;
                	mMapScreen=null;
                	
                	System.gc();
                                    mMapScreen = new MapScreen(this,mApp);
                                    mCurrentScreen=mMapScreen;
                	
                	mRestart=false;
                	
                }
                
                if (mLogoViewer != null) {
                    if (!mLogoViewer.Finished())
                        mLogoViewer.Draw(g, mFrameTime);
                    else {
                        mLogoViewer = null;
                        System.gc();
                        // When the logos finish, the map is created here, and the block below
                        // draws its first frame in the same pass.
                        mMapScreen = new MapScreen(this,mApp);

                        mCurrentScreen = mMapScreen;
                        startThemeMusic();
                        
                    }
                }

                if (mMapScreen != null) {
                    if (!mMapScreen.Finished())
                    	mMapScreen.Draw(g,mFrameTime);
                    else {
                        mMapScreen = null;
                        mTapPoint=null;
                        System.gc();
                        
                    }
                }
           
	            flushGraphics();

                mMillisAtLastFrame = mMillisAtCurrentFrame;
            }
        } catch (Throwable t) {
            Fieldrunners.error("FieldrunnersCanvas.run", t.toString());
            t.printStackTrace();
        }
    }

    public void startThemeMusic() {
    }

    public void stopThemeMusic() {
    }
    public void restart()
    {
    	// Only sets the flag; the loop thread does the rebuild on its next pass.
    	mRestart=true;
    }
}
