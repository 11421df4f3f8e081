/*
 * Loads four MIDI tracks into prefetched Players when constructed and plays one of them on an
 * endless loop on request. playLoop stops whatever is current through stop(), then rewinds and
 * starts the chosen track and records it in static fields shared by every instance. The static
 * stop(Player) clears that shared current-player reference. Playback happens only while
 * gSoundEnabled is true. A track that fails to load stays null, and a later playLoop on it is
 * caught and printed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {	
	/**
	 * Starts false, so playLoop does nothing until something sets this.
	 */
	public static boolean gSoundEnabled		= false;
	public static String soundExt;
	private static String soundType;
	private static String soundPath;
		
	
	// The player objects
	private Player[] mPlayer;
	private static Player mCurrPlayer = null; private static Player mLastPlayer = null;
	private static Form mDeathPlayer = null;
	/**
	 * -1 means nothing has been started yet; stop() checks this ID, not the Player reference.
	 */
	public static int mCurrPlayerID = -1; private static int mLastPlayerID = -1;
	
	private int mCurrentVolume = 75;
	
	public boolean mNeedSoundRestart = false;
	public int mNeedSoundRestartCount = 0;
	
	private boolean paused;
	private Object pauseLock = new Object();
	
	public SoundPlayer()
	{
		mPlayer = loadSounds();
	}
	
	private Player [] loadSounds()
	{
		// Slots are indexed by the SOUND_* constants; any slot whose load fails or is skipped
		// stays null.
		Player soundArray[] = new Player[NUMBER_OF_SOUNDS];
		
		// An exception here skips every later assignment, so those later slots remain null.
		try{	// Refer to the sound enums below for the sound indices
			soundArray[SOUND_TITLE_THEME]=preLoad("/Music/fieldrunners_theme.mid", "audio/midi");
			soundArray[SOUND_GRASSLANDS]=preLoad("/Music/grasslands.mid", "audio/midi");
			soundArray[SOUND_CROSSROADS]=preLoad("/Music/crossroads.mid", "audio/midi");
			soundArray[SOUND_DRYLANDS]=preLoad("/Music/drylands.mid", "audio/midi");
		} catch( Exception e) {}
		
		return soundArray;
	}
	
	private Player preLoad( String fileName, String objectType )
	{
		Player player = null;
		try {
			// Set the InputStream to the given filename
				InputStream is = getClass().getResourceAsStream(fileName);
				// A missing resource yields a null slot, not a Player.
				if (is == null)
					return null;
				
				// Create a Player object
				player = Manager.createPlayer( is, objectType );
			    
				// Let the player buffer the media
				player.realize();
				player.addPlayerListener(this);
				// If realize or prefetch throws, the Player is still returned without being fully
				// prepared; if createPlayer throws, the slot gets null.
				player.prefetch();		
		}
		catch( Exception e ) {	System.out.println("** bad preload **"); }
	
		return player;
	}
	
	public int playLoop (int _id)	
	{
		if (!gSoundEnabled)
			return 0;

		// Stops the previous track first so only one loop plays at a time.
		stop();
		
		
		
		try
		{			
			// Set the looping condition
			mPlayer[_id].setLoopCount( -1 );	
			
			// Rewinds so a track that was played before restarts from its beginning.
			mPlayer[_id].setMediaTime( 0 );
			
			// Play the Player object 
			mPlayer[_id].start();	
			
			VolumeControl vcPlayer = (VolumeControl)mPlayer[_id].getControl( "VolumeControl" );					
			
			mCurrPlayer = mPlayer[_id];
			mCurrPlayerID = _id;
			mLastPlayerID = mCurrPlayerID;

			
		} catch( Exception e ) 
		{
			// An out-of-range id or a null slot ends up here; the method still returns 0.
			System.out.println( e.toString() );
		}
		
		return 0;
	}
	
	public void restartLoop (int _id)
	{
		// Clears the last ID before playLoop sets it again to _id.
		mLastPlayerID = -1;
		
		try
		{
			playLoop( _id );			
		} catch( Exception e ) {
		}
	}	
	    
    /**
     * Required by PlayerListener; every event is ignored.
     */
    public void playerUpdate( Player player, String event, Object eventData )
    {
	}	
    
	public void stop() {
		 
		// mCurrPlayerID is never reset by stopping, so after a stop this test still passes while
		// mCurrPlayer is null, and stop(Player) then does nothing.
		if( mCurrPlayerID != -1 ) 
		{
			stop(mCurrPlayer);
		}

	}	
	
 
	private static void stop(Player player) 
	{
		if( player != null ) 
		{
			try 
			{
				// Make sure that the player is started before stopping it
				if (player.getState() == Player.STARTED)  {
					player.stop();
				}
			} catch (MediaException me) {
				// do nothing
			} catch (Exception e) {
			}
	
			// Clears the shared reference whenever a non-null Player is passed, even if it was not
			// the current one.
			mCurrPlayer = null;
		}
	 }
	
	
	/* sound types: */
	
	public static int SOUND_TITLE_THEME = 0;
	public static int SOUND_GRASSLANDS = 1;
	public static int SOUND_CROSSROADS = 2;
	public static int SOUND_DRYLANDS = 3;

	
	/**
	 * One past the last index (3 + 1 = 4); this sizes the array in loadSounds.
	 */
	public static int NUMBER_OF_SOUNDS = SOUND_DRYLANDS + 1;

}
