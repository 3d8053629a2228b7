/*
 * Runs one scene on a full-screen canvas. run calls the scene's tick in a loop, padding each pass
 * to about 65 ms, while paint hands drawing to the scene's draw and the show and hide
 * notifications are passed on to the scene. Key presses are turned by getGameAction into bit flags
 * that are ORed into keyState and cleared again on release. An exception in draw ends the loop
 * through stop, and an exception in tick also shows an error alert that stays up until dismissed.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas implements Runnable
{
	public static final byte[] digitTable = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	public Display display;
	private boolean running = true;

	private BaseScene scene = new BaseScene();

	public int keyState;
	// contains the sounds
	public static Sound[] sounds = new Sound[ 8 ];
	
	private static DataInputStream stream = null;
	private static int resourceIndex = 0;
	
	public static long startTime = 0;
	
	// cosine of 0 to 90 degrees, scaled by 1024
	public static final int[] cosTable = { 1024, 1024, 1023, 1023, 1022, 1020, 1018, 1016, 1014, 1011, 1008, 1005, 1002, 998,
			994, 989, 984, 979, 974, 968, 962, 956, 949, 943, 935, 928, 920, 912, 904, 896, 887, 878, 868, 859, 849,
			839, 828, 818, 807, 796, 784, 773, 761, 749, 737, 724, 711, 698, 685, 672, 658, 644, 630, 616, 602, 587,
			573, 558, 543, 527, 512, 496, 481, 465, 449, 433, 416, 400, 384, 367, 350, 333, 316, 299, 282, 265, 248,
			230, 213, 195, 178, 160, 143, 125, 107, 89, 71, 54, 36, 18, 0 };
	
	//identity function
	public static int identity(int x) {
		return x;
	}
	
		public void showNotify()
	{
		// Whenever the canvas becomes visible again, it starts with no keys held.
		keyState = 0;

		scene.show();
	}

	public void hideNotify()
	{
		scene.hide();
	}

	public void paint( Graphics g )
	{
		try
		{
			scene.draw( g );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			stop();
		}
	}

	public int getGameAction( int keyCode )
	{
		switch ( keyCode )
		{
			case -7:
				return 512;

			case -6:
				return 256;

			case KEY_NUM0:
				return 32;

			case KEY_NUM1:
				return 64;

			case KEY_NUM2:
				return 0x01;

			case KEY_NUM3:
				return 128;

			case KEY_NUM4:
				return 0x04;

			case KEY_NUM6:
				return 0x08;

			case KEY_NUM8:
				return 0x02;
		}

		// Keys not matched by key code fall back to the platform's game action; unmapped keys give
		// 0, which leaves keyState unchanged when set or cleared.
		switch ( super.getGameAction( keyCode ) )
		{
			case UP:
				return 0x01;

			case LEFT:
				return 0x04;

			case RIGHT:
				return 0x08;

			case DOWN:
				return 0x02;

			case FIRE:
				return 16;
		}

		return 0;
	}

	public void keyPressed( int keyCode )
	{
		keyState |= getGameAction( keyCode );
	}

	public void keyReleased( int keyCode )
	{
		// Every flag, the largest being 512, fits in a short.
		releaseKey( (short) getGameAction( keyCode ) );
	}
	
	public void releaseKey( short key )
	{
		// -1 - key is the bitwise complement of key, so only the key's bits are cleared; e.g. key
		// 0x04 on state 0x0D leaves 0x09.
		keyState &= -1 - key;
	}
	
	public void showFatalError( String details )
	{
		stop();
		Alert message = new Alert( "fatal error!", details, null, AlertType.ERROR );
		message.setTimeout(Alert.FOREVER);
		display.setCurrent(message);
		}

	public void stop()
	{
		// The run loop sees this flag only at the top of its next pass, so the current tick still
		// finishes.
		running = false;
		System.gc();
	}
	
	public void run()
	{
		while ( running )
		{
			long startTime = System.currentTimeMillis();

			try
			{
				scene.tick();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				// showFatalError calls stop, so this is the last pass of the loop.
				showFatalError(e.toString());
			}

			int frameTime = (int) ( System.currentTimeMillis() - startTime );

			// E.g. a tick taking 20 ms is followed by a 45 ms sleep, while a tick of 65 ms or more
			// starts the next pass at once.
			if ( frameTime < 65 )
			{
				try
				{
					Thread.sleep( 65 - frameTime );
				}
				catch ( Exception e )
				{
				}
			}
		}
	}
}
