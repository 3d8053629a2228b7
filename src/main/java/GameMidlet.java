import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    /**
     * Set by the constructor and cleared by shutdown. The static helpers dereference it, so they
     * work only between those two points.
     */
    private static GameMidlet instance = null;
    public DetonateCanvas canvas;
    public Timer timer = null;
    public TickTask tickTask;
    
    public GameMidlet() {
        super();
        instance = this;
    }
 
    public void startApp() {
        // The platform calls startApp again on resume; the game and its timer are made only once.
        if (canvas != null) return;
        try {
            canvas = new DetonateCanvas(this);
            canvas.loadAssets();
            canvas.initMenus(true);
            Display.getDisplay(this).setCurrent(canvas);
            
            tickTask = new TickTask(canvas);
            timer = new Timer();
            // Starts at once and repeats with 50 ms between runs, about 20 ticks a second.
            // Timer.schedule is fixed-delay, so a slow tick pushes later ones back.
            timer.schedule(tickTask, 0L, 50L);            
            
        } catch (Exception exception) {
            showError(exception.toString());
        }
    }
 
    public void pauseApp() {
    }
  
    public void destroyApp(boolean unconditional) {
    }
    
    public static void shutdown() {
		// Cancel the timer first so that no tick calls gameLoop after the MIDlet is destroyed.
		if (instance.timer != null) {
			instance.timer.cancel();
		}
		instance.notifyDestroyed();
        instance = null;
	}
 
	public static void showError(String str) {
		Alert alert= new Alert("An exception has occured", str, null,AlertType.ERROR);
		// The alert stays up until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(instance).setCurrent(alert);
	}
}
