/*
 * Default scene whose show, hide, tick and draw hooks do nothing.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScene
{
	public void show()
	{
	}
	
	public void hide()
	{
		
	}
	
	public void tick() throws Exception
	{			
	}
	
	public void draw( Graphics g )
	{
	}
}
