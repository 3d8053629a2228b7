/*
 * Shows a loading screen whose centred text fades from black toward white while the game loads.
 * The constructor schedules a ColorTask every 50 ms and starts a thread that builds, prepares and
 * shows the DetonateCanvas, then stops the timer.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas implements Runnable
{
   private GameMidlet midlet;
   
   private int width, height;
   
   private byte phase = 0;
   
   private Timer timer;
   private ColorTask animTask;
   public int color;
   
   public SplashCanvas(GameMidlet midlet) throws Exception
   {
      this.midlet = midlet;
      
      timer = new Timer();
      animTask = new ColorTask(this);
      timer.schedule(animTask, 0, 1000/20);
      
      width = getWidth();
      height = getHeight();
      
      new Thread(this).start();
   }
   
   public void run()
   {
      try
      {
         midlet.world = new DetonateCanvas(midlet);
         midlet.world.loadAssets();
         midlet.world.showStartScreens(true);
         new Thread(midlet.world).start();
         Display.getDisplay(midlet).setCurrent(midlet.world);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      // Reached after success and after a caught exception alike, so the fade stops in either
      // case.
      timer.cancel();
   }
   
   public void paint(Graphics g)
   {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      g.setFont(font);
      g.setColor(0xffffff);
      // The background is white, so the text starts black and brightens toward it.
      g.fillRect(0, 0, width, height);
      g.setColor(color);
      g.drawString(TextResources.getText(52), width / 2, (height - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
   }
}
