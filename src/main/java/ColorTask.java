/*
 * Brightens the splash text over time: each run adds 50 to elapsed, matching the 50 ms schedule,
 * adds 0x222222 to the canvas colour every 400 and sets it back to black every 3200.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class ColorTask extends TimerTask
{
   private SplashCanvas canvas;
   
   private int elapsed = 0;
   private int lastStepTime;
   private int lastResetTime;
   
   public ColorTask(SplashCanvas canvas)
   {
      this.canvas = canvas;
   }
   
   public void run()
   {
      if (elapsed - lastStepTime >= 400)
      {
         canvas.color += 0x222222;
         canvas.repaint();
         canvas.serviceRepaints();
         lastStepTime = elapsed;
      }
      if (elapsed - lastResetTime >= 3200)
      {
         canvas.color = 0;
         canvas.repaint();
         canvas.serviceRepaints();
         lastResetTime = elapsed;
         // Restarts the step count, so the next brightening comes 400 after the reset.
         lastStepTime = elapsed;
      }

      elapsed += 50;
   }
}
