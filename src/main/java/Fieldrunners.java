/*
 * Starts the game as a MIDlet. The first startApp builds the canvas, makes it current and launches
 * a thread that keeps the backlight on. Static helpers queue alerts and clear collections. Display
 * and canvas sit in static fields shared with the rest of the program, so startApp must run before
 * error, message or alert use mDisplay. destroyApp interrupts the canvas thread and nulls those
 * fields.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Fieldrunners extends MIDlet {

   public static Display mDisplay;
   public static FieldrunnersCanvas mCanvas;
   public static Random sRan = new Random(System.currentTimeMillis());
   public static MIDlet appInstance;
	public static boolean appDidStart = false;

	static final int ALERT_TIMEOUT = 10000;
   
   public Fieldrunners() {

      appInstance = this;
   }

	
   
   protected void startApp() throws MIDletStateChangeException {
	
		try {
		
		// appDidStart keeps a resume after pauseApp from building a second canvas and light
		// thread.
		if (!appDidStart) {
					
			mCanvas = new FieldrunnersCanvas(false, true,this);
	      mDisplay = Display.getDisplay(this);
	      mDisplay.setCurrent(mCanvas);
	      appDidStart = true;
         
         LightThread thread = new LightThread(this);
         thread.start();		   
		   
		}

		} catch (Exception e) {
			// On failure the canvas thread is interrupted if it exists, and the MIDlet asks to be
			// destroyed rather than run without a display.
			if (mCanvas !=null && null != mCanvas.mThread )
				mCanvas.mThread.interrupt();

			mDisplay = null;
			mCanvas = null;
	
			if (appInstance != null) {
				appInstance.notifyDestroyed();
			}
        System.out.println("Bad startup");
		  e.printStackTrace();
		}
   }
 
   protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      
      mCanvas.mThread.interrupt();
      mDisplay = null;
      mCanvas = null;
      appInstance.notifyDestroyed();
   }

   protected void pauseApp() {
      
   }

   public static void error(String err)
	{
		alert("Error",err,AlertType.ERROR);
	}
	
   public static void error(String title, String err)
	{
		alert("Error-"+title,err,AlertType.ERROR);
	}
	
   public static void message(String title, String text) {
      alert(title,text,AlertType.INFO);
   }

   static public void alert(String text)
	{
		alert("Message",text);
	}
	
	static public void alert(String title, String text)
	{
		alert(title,text,AlertType.INFO);
	}
	
	static public void alert(String title, String text, AlertType alertType)
	{
		Alert al = new Alert(title,text,null,alertType);
		al.setTimeout(ALERT_TIMEOUT);
		showAlertLater(al);		
	}
	
	/**
	 * callSerially runs setCurrent on the UI event thread after pending events, so alerts can be
	 * raised from the game loop thread.
	 */
	private static void showAlertLater(final Alert al){
		Runnable r = new Runnable () {
			public void run() {
				mDisplay.setCurrent(al);
			}
		};
		mDisplay.callSerially(r);
	}

   public static void CleanUp(Vector vecData)
	{
		if (vecData != null)
		{

			// Each slot is nulled before removeAllElements, with a garbage collection pass after
			// every slot.
			for (int iCount = 0; iCount < vecData.size(); iCount++)
			{
				vecData.setElementAt(null, iCount);
				System.gc();
			}
			vecData.removeAllElements();
			System.gc();
		}
	}

	public static void CleanUp(Object[] arr)
	{
		if (arr != null)
		{
			for (int iCount = 0; iCount < arr.length; iCount++) {
				arr[iCount] = null;
				System.gc();
			}
		}
	}

   static class LightThread extends Thread
   {
      private final Fieldrunners outer;
      
      LightThread(Fieldrunners wrapped)
      {
         outer = wrapped;
      }
      
      public void run()
      {
         // Sets the lights to level 100 every five seconds; an interrupt is only printed and the
         // loop carries on.
         while(true) {
            DeviceControl.setLights(0,100);
            // roughly 5 seconds
            try {
               Thread.sleep(5000);
            }
            catch(InterruptedException e)  {
               e.printStackTrace();
            }

         }
      }
   }
}
