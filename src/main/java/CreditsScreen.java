/*
 * Types wrapped credits text into a fixed box one character per frame, with a flashing block
 * cursor at the typing point, and scrolls the text up one pixel per frame once the cursor reaches
 * the bottom of the box. The constructor sets the layout, start loads the images and starts sound
 * 3, and update advances typing, scrolling and two blink timers that paint then reads. Key code 8
 * stops the sound, sets the navigator's gameActive flag and closes the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CreditsScreen extends Screen
{
	public Image blinker;
	public Image backBuffer;
	public Image background;

	public boolean cursorOn;
	public boolean showBlinker = false;
	public boolean finished = false;
	public long lastCursorTime;
	public long lastBlinkTime;

	public String lines[];

	public int lineTick = 0;
	public int textX = 0;
	public int cursorY;
	public int charIndex = 0;
	public int lineIndex = 0;
	public int lineHeight;
	public int avgCharWidth;
	public int scrollOffset = 0;

	public int boxX = 22;
	public int boxY = 38;
	public int boxWidth = 126;
	public int boxHeight = 107;
	public int linesPerPage;
	public int lineGap;
	public int topMargin;
	public int wrapWidth = 115;

	public CreditsScreen(String text)
	{
		// Fits as many lines as leave at least 2 px between them, then spreads the spare height;
		// with a 12 px font, 107 / 14 gives 7 lines, a gap of (107 - 84) / 8 = 2 and a top margin
		// of (107 - 98 + 2) / 2 = 5.
		linesPerPage = boxHeight / (navigator.font.getHeight() + 2);
		lineGap = (boxHeight - (linesPerPage * navigator.font.getHeight()))
				/ (linesPerPage + 1);
		topMargin = ((boxHeight - (linesPerPage
				* (navigator.font.getHeight() + lineGap)) + lineGap) / 2);

		cursorY = topMargin;
		lineTick = 0;

		lineHeight = navigator.font.getHeight() + lineGap;
		avgCharWidth = navigator.font.stringWidth("A") + lineGap;

		lines = PagedMessage.wrapText(text, wrapWidth, navigator.font);
	}

	public void start()
	{
		navigator.gameActive = false;

		try
		{
			background = navigator.creditsBackground;
			blinker = Image.createImage("/images/blinker.png");
			backBuffer = Image.createImage(blinker.getWidth(),
					blinker.getHeight());
			backBuffer.getGraphics().drawImage(background, -144, -32,
					Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e)
		{
		}

		lastCursorTime = System.currentTimeMillis();
		lastBlinkTime = lastCursorTime;

		Navigator.playSound(3, 1);
	}

	public void update()
	{
		// Once the cursor reaches the last visible row, each frame raises the text one pixel and
		// lowers cursorY by the same pixel; after lineHeight pixels, scrollOffset drops the top
		// line from drawing.
		if (cursorY >= boxHeight - navigator.font.getHeight() - topMargin)
		{
			lineTick++;

			if (lineTick >= lineHeight)
			{
				lineTick = 0;
				scrollOffset++;
			}

			cursorY--;
		}

		if (System.currentTimeMillis() - lastCursorTime >= 100)
		{
			cursorOn = !cursorOn;
			lastCursorTime = System.currentTimeMillis();
		}

		// The blinker shows for 100 ms, then stays hidden for 1000 ms.
		if (showBlinker)
		{
			if (System.currentTimeMillis() - lastBlinkTime >= 100)
			{
				showBlinker = false;
				lastBlinkTime = System.currentTimeMillis();
			}
		}
		else
		{
			if (System.currentTimeMillis() - lastBlinkTime >= 1000)
			{
				showBlinker = true;
				lastBlinkTime = System.currentTimeMillis();
			}
		}

		if (!finished)
		{
			// textX grows by each typed character's width so the cursor follows it; the end of the
			// last line sets finished, which stops typing.
			if ((charIndex >= lines[lineIndex].length()))
			{
				if (lineIndex >= lines.length - 1)
				{
					finished = true;
					Navigator.stopSound(3);
				}
				else
				{
					textX = 0;
					charIndex = 0;
					lineIndex++;
					cursorY += lineHeight;
				}
			}
			else
			{
				textX += navigator.font.charWidth(lines[lineIndex].charAt(charIndex));
				charIndex++;
			}
		}

		if (navigator.lastKey == 8)
		{
			Navigator.stopSound(3);
			navigator.gameActive = true;
			navigator.lastKey = 0;
			System.gc();
			finish();
		}
	}

	public void paint(Graphics g)
	{
		g.setColor(53, 102, 52);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);

		// Draw background.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (showBlinker)
		{
			// Draw blinker.
			g.setClip(0, 0, navigator.screenWidth, navigator.screenHeight);
			g.drawImage(blinker, 144, 32, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(boxX, boxY, boxWidth, boxHeight);
		g.setFont(navigator.font);

		// Full lines run from the first not yet scrolled off up to the line being typed, which is
		// drawn only through charIndex.
		int drawY = -lineTick + boxY + topMargin;

		g.setColor(107, 247, 0);

		for (int i = scrollOffset; i < lineIndex; i++)
		{
			g.drawString(lines[i], boxX + 6, drawY, Graphics.TOP | Graphics.LEFT);
			drawY += lineHeight;
		}

		g.drawString(lines[lineIndex].substring(0, charIndex), boxX + 6, drawY,
				Graphics.TOP | Graphics.LEFT);

		if (cursorOn)
			g.fillRect(textX + boxX + 6, cursorY + boxY, 5, lineHeight - 3);
	}
}
