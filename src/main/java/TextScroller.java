import javax.microedition.lcdui.Graphics;

/**
 * Full-screen text typed out one character per update, scrolling up one pixel per update once the
 * text area is full. Any key closes it.
 */
public class TextScroller extends Scene
{	
	public String[] lines;
	public int charIndex;
	public int lineIndex;
	public int cursorX;
	public int scrollY;
	public int scrollOffset;
	public int lineHeight;
	public int firstLine;
	public boolean cursorVisible;
	public boolean blinking;
	public long blinkTime;
	public boolean finished;
	public boolean showArrow;
	public long fadeTime;
	public int marginX;
	public int marginY;
	public int textWidth;
	public int textHeight;
	
	public TextScroller( String sentences )
	{
		scrollOffset = 0;
		charIndex = 0;
		lineIndex = 0;
		firstLine = 0;
		finished = false;
		showArrow = true;
		
		blinking = false;
		marginX = 4;
		marginY = 21;
		// The margins leave room for the top and bottom images drawn in render.
		textWidth = ( game.screenWidth - ( marginX * 2 ) );
		textHeight = ( game.screenHeight - ( marginY * 2 ) );
		cursorX = 0;
		scrollY = 0;
		// Four pixels of extra spacing between lines; the cursor height and scroll steps use this
		// same value.
		lineHeight = game.font.getHeight() + 4;
		lines = Dialog.wrapText( sentences, textWidth, game.font );
	}
	
	public void resume()
	{
		// hide the map
		game.canPaintMap = false;
		
		blinkTime = System.currentTimeMillis();
		
		DetonateCanvas.setScreenState( 1, 0 );
	}
	
	public void close()
	{				
		DetonateCanvas.setSoundVolume( 1 );
		
		super.close();
		
		game.addCommand( game.menuCommand );
	}
	
	public void update()
	{
		game.removeCommand( game.menuCommand );
		
		// scroll text if enough text is shown
		if ( scrollY >= ( game.screenHeight - lineHeight - marginY * 2 ) )
		{
			// scroll text by one pixel
			scrollOffset++;
			
			// switch to next line if needed
			if ( scrollOffset >= lineHeight )
			{
				scrollOffset = 0;
				firstLine++;
			}
			
			scrollY--;
		}
		
		// blink cursor
		if ( System.currentTimeMillis() - blinkTime >= 100 )
		{
			cursorVisible = !cursorVisible;
			blinkTime = System.currentTimeMillis();
		}
		
		// flash arrow
		if ( System.currentTimeMillis() - fadeTime >= 500 )
		{
			showArrow = !showArrow;
			fadeTime = System.currentTimeMillis();
		}
			
		// print a character
		if ( !finished )
		{
			// get next line if this one is over
			if ( charIndex >= ( lines[ lineIndex ] ).length() )
			{			
				// mark as finished if this was the last line
				if ( lineIndex >= ( lines.length - 1 ) )
				{
					finished = true;
					
					DetonateCanvas.setSoundVolume( 1 );
				}
				else
				{
					// prepare next line
					cursorX = 0;
					charIndex = 0;
					lineIndex++;
					scrollY += lineHeight;
				}
			}
			else
			{						
				// print and advance to next character
				cursorX += game.font.charWidth( ( lines[ lineIndex ] ).charAt( charIndex ) );
				charIndex++;
			}
		}
			
		// if a key is pressed
		if ( game.pressedAction != -1 )
		{
			DetonateCanvas.setSoundVolume( 1 );
			
			// make the background usable again
			game.canPaintMap = true;
			
			game.pressedAction = -1;
			
			// clear memory
			System.gc();
			
			close();
		}
	}
	
	public void render(Graphics g)
	{
		// paint background
		g.setClip( 0, 0, game.screenWidth, game.screenHeight );
        g.setColor( 0x356634 );
        g.fillRect( 0, 0, game.screenWidth, game.screenHeight );
		g.drawImage( game.watchTopImage, 0, 0, Graphics.LEFT | Graphics.TOP );
		g.drawImage( game.watchBottomImage, 0, game.screenHeight, Graphics.LEFT | Graphics.BOTTOM );
		
		if ( showArrow )
        {
			g.setFont( game.font );
			
			for ( int arrowIndex = 0; arrowIndex < 2; arrowIndex++ )
			{
				// Draws the prompt twice, first black and then white one pixel up and left, for a
				// drop-shadow effect.
				g.setColor( 0xffffff * arrowIndex );
				g.drawString( TextResources.getText( 51 ), ( game.screenWidth >> 1 ) - arrowIndex, game.screenHeight - arrowIndex, Graphics.HCENTER | Graphics.BOTTOM );
			}
        }
		
		// scroll text
		g.setClip( marginX, marginY, textWidth, textHeight );
		g.setFont( game.font );
		g.setColor( 0xcff700 );
		
		// paint old lines
		int textDrawY = marginY - scrollOffset;
		
		// Only lines from firstLine onward are drawn; lines scrolled out are skipped rather than
		// clipped.
		for ( int scrollIndex = firstLine; scrollIndex < lineIndex; scrollIndex++ )
		{
			g.drawString( lines[ scrollIndex ], marginX, textDrawY, Graphics.LEFT | Graphics.TOP );			
			textDrawY += lineHeight;
		}
		
		// paint line that is getting new characters
		g.drawString( lines[ lineIndex ].substring( 0, charIndex ), marginX, textDrawY, Graphics.LEFT | Graphics.TOP );
		
		// paint the cursor
		if ( cursorVisible )
		{
			g.fillRect( cursorX + marginX, scrollY + marginY, 5, lineHeight - 3 );
		}
	}
}
