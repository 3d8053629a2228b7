import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A two-line speech box with a talking portrait. A page holds two wrapped lines; pages turn on a
 * key press or after eight seconds.
 */
public class Dialog extends Scene
{	
	public String[] pages;
	public int pageIndex;
	public int pageCount;
	// time when the dialog was opened (or a new page was shown)
	public long startTime;
	public long blinkingTime;
	
	// the time mouth were changed to the other one
	public long lastToggle;
	
	// toggled while the character is talking
	public boolean mouthOpen;
	// whether the blink frame of the portrait should be drawn
	public boolean blinking;
	public int speaker;
	
	public boolean arrowVisible;
	public long lastBlink;
	
	public Dialog( int speaker, String sentences )
	{
		pageIndex = 0;
		blinking = false;
		mouthOpen = true;
		arrowVisible = true;
		
		blinkingTime = 0;
		lastToggle = 0;
		lastBlink = 0;
		this.speaker = speaker;
		pages = wrapText( sentences, game.viewWidth - 34, game.font );
		
		// Rounds up, so 5 wrapped lines give 3 pages.
		pageCount = pages.length / 2;
		
		if ( ( pages.length % 2 ) != 0 )
		{
			pageCount++;
		}
	}
	
	public void resume()
	{
		startTime = System.currentTimeMillis();
		blinkingTime = startTime;
	}
	
	public void update()
	{
		// blink arrow
		if ( System.currentTimeMillis() - lastBlink >= 400 )
		{
			arrowVisible = !arrowVisible;
			lastBlink = System.currentTimeMillis();
		}
		
		// blink every three seconds while silent
		if ( blinking )
		{
			// The blink frame lasts 100 ms and ends at once if the mouth opens.
			if ( !mouthOpen && ( System.currentTimeMillis() - blinkingTime ) >= 100 || mouthOpen )
			{
				blinking = false;
				blinkingTime = System.currentTimeMillis();
			}
		}
		else
		{
			// Blinks only when the mouth is closed and 3 seconds have passed since the last blink
			// ended.
			if ( !mouthOpen && ( System.currentTimeMillis() - blinkingTime ) >= 3000 )
			{
				blinking = true;
				blinkingTime = System.currentTimeMillis();
			}
		}
		
		// show each page for eight seconds
		if ( System.currentTimeMillis() - startTime <= 8000 )
		{
			// let the character speak by toggling mouth
			if ( System.currentTimeMillis() - lastToggle >= 200 )
			{
				mouthOpen = !mouthOpen;
				lastToggle = System.currentTimeMillis();
			}
		}
		else
		{
			// turn page if more are available
			if ( pageIndex < ( pageCount - 1 ) )
			{
				// Fakes a key press so the page-turn code below handles the timeout.
				game.pressedAction = 8;
			}
			else
			{
				// stop talking
				mouthOpen = false;
			}
		}
			
		// if a key was hit
		if ( game.pressedAction != -1 )
		{
			// if the last page was shown
			if ( pageIndex >= ( pageCount - 1 ) )
			{
				close();
			}
			else
			{
				// show the next page
				pageIndex++;
				startTime = System.currentTimeMillis();
			}
			
			game.pressedAction = -1;
		}
	}
	
	public void render(Graphics g)
	{
		// The portrait sheet is 32 pixels per frame across (blink, open mouth, closed mouth from
		// left to right) and 31 pixels per character down, chosen by speaker.
		int upperbound = game.hudY + game.hudHeight - 31;
		
		// paint the portrait
		g.setClip( game.viewX, upperbound, 32, 31 );
		if ( blinking )
		{
			g.drawImage( game.portraitsImage, game.viewX - 64, upperbound - ( speaker * 31 ), Graphics.TOP | Graphics.LEFT );
		}
		else
		{
			if ( mouthOpen )
			{
				g.drawImage( game.portraitsImage, game.viewX - 32, upperbound - ( speaker * 31 ), Graphics.TOP | Graphics.LEFT );
			}
			else
			{
				g.drawImage( game.portraitsImage, game.viewX, upperbound - ( speaker * 31 ), Graphics.TOP | Graphics.LEFT );
			}
		}
		
		// paint the background
		g.setClip( 0, 0, game.screenWidth, game.screenHeight );
		
		int offsetX = ( game.viewX + 32 );
				
		g.setColor( 0xffffff );
		g.fillRect( offsetX, upperbound, game.viewWidth - 32, 31 );
		g.setColor( 0x000000 );
		g.setFont( game.font );
		
		// paint the current page's lines
		for ( byte line = 0; line < 2; line++ )
		{				
			if ( ( pageIndex * 2 ) + line < pages.length )
			{				
				g.drawString( pages[ ( pageIndex * 2 ) + line ], offsetX + 2, upperbound + 4 + ( ( game.font.getHeight() + 4 ) * line ), Graphics.LEFT | Graphics.TOP );
			}
		}		
		
		g.drawRect( offsetX, upperbound, game.viewWidth - 33, 30 );
		g.drawLine( 0, upperbound, 33 + 3, upperbound );
		
		// if a cursor should be drawn "press button" -style
		if ( arrowVisible )
		{			
			g.fillRect( game.screenWidth - 5, game.screenHeight - 5, 5, 5 );
		}
	}	
	
	/**
	* Breaks the supplied text into an array of lines, none which should be
	* wider than pixelsPerLine when rendered with the supplied Font.
	* @return An array of strings, each representing a line of text within
	* the supplied limits.
	*/
	public static String[] wrapText( String sentences, int pixelsPerLine, Font font )
	{
		String out = null;		
		Vector lines = new Vector();
		int lineStart = 0;
		int lineEnd = 0;
		int slen = sentences.length();
		
		do
		{
			lineEnd = lineStart;

			// newline is considered a break opportunity
			int newlinePosition = sentences.indexOf( '\n', lineEnd );

			do
			{
				int blockStart = lineEnd;
				String previousOut = out;

				lineEnd = findBreak( sentences, blockStart );

				// A newline before the next break point ends the line there; the newline itself is
				// skipped below.
				if ( newlinePosition > -1 && newlinePosition < lineEnd )
				{
					lineEnd = newlinePosition;
				}
				
				out = sentences.substring( lineStart, lineEnd ).trim();

				if ( font.stringWidth( out ) > pixelsPerLine )
				{

					// Only the first word of the line can be too wide by itself; later overflows
					// roll back to the previous group of words.
					if ( blockStart == lineStart )
					{

						// a single word is wider than the entire line, so cut it

						int insertPoint = out.length() - 1;

						while ( insertPoint > 0 )
						{

							String word = out.substring( 0, insertPoint );

							if ( font.stringWidth( word ) <= pixelsPerLine )
							{

								lineEnd = blockStart + insertPoint;
								out = word;

								break;
							}

							insertPoint--;
						}
					}
					else
					{

						// Discard the last group of words...

						lineEnd = blockStart;

						// ...and use the ones that came prior
						out = previousOut;
					}
					break;
				}

				if ( lineEnd == newlinePosition )
				{
					// skip the newline itself
					lineEnd++;

					break;
				}
			}
			while ( lineEnd < slen );

			lines.addElement( out );

			lineStart = lineEnd;

		}
		while ( lineStart < slen );

		String[] linesarr = new String[ lines.size() ];

		lines.copyInto( linesarr );

		return linesarr;
	}

	/**
	 * Returns the index just after the next space, the index of the next wide character, or the
	 * text length. A wide character at startPos is a break by itself.
	 */
	private static int findBreak( String sentences, int startPos )
	{
		if ( isWideChar( sentences.charAt( startPos ) ) )
		{
			return startPos + 1;
		}

		int spaceLocation = 0;
		int endIndex = startPos;

		do
		{
			spaceLocation = sentences.indexOf( ' ', endIndex );

			// A space found at index 0 is skipped, so only a space at the very start of the text
			// is passed over.
			if ( spaceLocation != 0 )
			{
				break;
			}

			// Skip a space at the very start of the text
			endIndex++;
		}
		while ( true );

		if ( spaceLocation == -1 )
		{
			// No more spaces
			spaceLocation = sentences.length();
		}
		else
		{
			spaceLocation += 1; // Include the space
		}

		for ( int i = endIndex + 1; i < spaceLocation; i++ )
		{

			int cp = sentences.charAt( i );

			if ( isWideChar( cp ) )
			{
				return i;
			}
		}

		return spaceLocation;
	}
	
	private static boolean isWideChar( int codePoint )
	{
		// CJK and full-width characters can be broken anywhere

		if ( codePoint >= 0x2e80 && codePoint < 0xac00 )
		{
			return true;
		}

		if ( codePoint >= 0xf900 && codePoint < 0xfb00 )
		{
			return true;
		}

		if ( codePoint >= 0xff00 && codePoint < 0xffe0 )
		{
			return true;
		}

		return false;
	}
}
