import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows wrapped text linesPerPage lines at a time in a strip at the bottom of the area, next to an
 * animated icon taken from panelImage.
 */
public class PagedMessage extends Screen
{
	public boolean cursorVisible = true;
	public boolean arrowShown = false;
	public boolean arrowVisible = true;

	public long startTime;
	public long lastStepTime = 0;
	public long lastToggleTime = 0;
	public long lastBlinkTime = 0;

	public int pageIndex = 0; // Number of the current page.
	public int pageCount; // Number of pages in the text.
	public int scrollIndex; // Row of the panel image to draw.
	public int panelHeight;
	public int linesPerPage;
	public int lineGap;
	public int topMargin;

	public String pages[];

	/* CONSTRUCTOR */

	public PagedMessage(int scrollIndex, String text)
	{
		this.scrollIndex = scrollIndex;
		this.panelHeight = navigator.panelImage.getHeight() / 2;

		// Work out lines per page and line gap
		this.linesPerPage = panelHeight / (navigator.font.getHeight() + 2); // 2 is the min line gap we can allow
		this.lineGap = (panelHeight - (linesPerPage * navigator.font.getHeight()))
				/ (linesPerPage + 1);

		// Work out top margin
		this.topMargin = ((panelHeight - (linesPerPage
				* (navigator.font.getHeight() + lineGap)) + lineGap) / 2);

		// Wrap the text
		this.pages = wrapText(text, navigator.viewWidth - 34 - topMargin * 2, navigator.font);

		// Work out the number of pages
		this.pageCount = (pages.length / linesPerPage);
		// Ceiling division, e.g. 7 lines at 3 per page give 2 + 1 = 3 pages. Note that pages holds
		// lines, not pages.
		if ((pages.length % linesPerPage) != 0)
			pageCount++;
	}

	/* START */

	public void start()
	{
		startTime = System.currentTimeMillis();
		lastStepTime = startTime;

		// Clearing lastKey stops a key pressed before the message opened from skipping the first
		// page.
		navigator.lastKey = -1;
	}

	/* UPDATE */

	public void update()
	{
		if (System.currentTimeMillis() - lastBlinkTime >= 400)
		{
			cursorVisible = !cursorVisible;
			lastBlinkTime = System.currentTimeMillis();
		}

		// arrowShown is a 100 ms flash. It clears at once while arrowVisible is set, and rises
		// again only after arrowVisible has been off for 3 s.
		if (arrowShown)
		{
			if (arrowVisible
					|| System.currentTimeMillis() - lastStepTime >= 100)
			{
				arrowShown = false;
				lastStepTime = System.currentTimeMillis();
			}
		}
		else
		{
			if (!arrowVisible
					&& System.currentTimeMillis() - lastStepTime >= 3000)
			{
				arrowShown = true;
				lastStepTime = System.currentTimeMillis();
			}
		}

		// After 8 s a page turns by itself through a simulated key 8. On the last page the arrow
		// instead stops toggling and the message waits for a real key.
		if (System.currentTimeMillis() - startTime > 8000)
		{
			if (pageIndex < pageCount - 1)
				navigator.lastKey = 8;
			else
				arrowVisible = false;
		}
		else
		{
			if (System.currentTimeMillis() - lastToggleTime >= 200)
			{
				arrowVisible = !arrowVisible;
				lastToggleTime = System.currentTimeMillis();
			}
		}

		// Any key turns the page and restarts the 8 s timer. On the last page it closes the
		// message.
		if (navigator.lastKey != -1)
		{
			if (pageIndex >= (pageCount - 1))
				finish();
			else
			{
				pageIndex++;
				startTime = System.currentTimeMillis();
			}

			navigator.lastKey = -1;
		}
	}

	/* PAINT */

	public void paint(Graphics g)
	{
		// Draw message
		int y = ((navigator.areaY + navigator.areaHeight) - 31);

		// The 32 x 31 clip selects one frame: an x offset of 0, -32 or -64 picks the column, and
		// scrollIndex picks the 31-pixel row.
		g.setClip(navigator.areaX, y, 32, 31);

		// Draw the current frame from the panel image.
		if (arrowShown)
			g.drawImage(navigator.panelImage, navigator.areaX - 64, y - (scrollIndex * 31),
					Graphics.TOP | Graphics.LEFT);
		else if (arrowVisible)
			g.drawImage(navigator.panelImage, navigator.areaX - 32, y - (scrollIndex * 31),
					Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(navigator.panelImage, navigator.areaX, y - (scrollIndex * 31), Graphics.TOP
					| Graphics.LEFT);

		g.setClip(0, 0, navigator.screenWidth, navigator.screenHeight);

		int x = navigator.areaX + 32;

		g.setColor(255, 255, 255);
		g.fillRect(x, y, navigator.viewWidth - 32, 31);
		g.setColor(0, 0, 0);

		g.setFont(navigator.font);

		for (byte i = 0; i < linesPerPage; i++)
		{
			// The last page may hold fewer lines, so indexes past the end are skipped.
			int line = (pageIndex * linesPerPage) + i;

			if (line < pages.length)
			{
				g.drawString(pages[(pageIndex * linesPerPage) + i], x
						+ topMargin, y + topMargin + (i
						* (navigator.font.getHeight() + lineGap)),
						Graphics.TOP | Graphics.LEFT);
			}
		}

		g.drawRect(x, y, navigator.viewWidth - 33, 30);
		g.drawLine(0, y, 36, y);

		if (cursorVisible)
			g.fillRect(navigator.screenWidth - 5, navigator.screenHeight - 5, 5, 5);
	}

	/* WRAP */

	public static String[] wrapText(String pText, int pWidth, Font pFont)
	{
		// Splits pText into trimmed lines no wider than pWidth, breaking at newlines, after
		// spaces, or at any wide character.
		Vector _lines = new Vector(); // A vector containing split lines of text
		String preLine = null; // The current candidate line of text
		String prevLine; // The last candidate that fitted
		int idx, prevIdx, lineStart = 0;
		int strLen = pText.length();
		int spaceIdx;

		do
		{
			idx = lineStart;

			// Find a break point:
			// This is a line feed, or the last space before the end of the line,
			// (or, if there is no space, any break point in-between),
			// or the end line.

			spaceIdx = pText.indexOf('\n', idx);
			// Grow the candidate one break at a time until it overflows, hits the newline or
			// reaches the end of the text.
			do
			{
				// Remember the last candidate, in case we need to step back.
				prevIdx = idx;
				prevLine = preLine;

				// Try to break the line using a word-wrap.
				idx = findBreak(pText, idx);

				// spaceIdx holds the next newline, not a space. It wins over any later word break.
				if (spaceIdx > -1 && spaceIdx < idx)
					idx = spaceIdx;

				preLine = pText.substring(lineStart, idx).trim();

				if (pFont.stringWidth(preLine) > pWidth)
				{
					// The first word alone is too wide.
					if (prevIdx == lineStart)
					{
						// Cut it at the longest prefix that still fits.
						int i = preLine.length() - 1;
						// Takes the longest prefix that fits; idx then points just after it, so
						// the rest of the word starts the next line.
						for (; i > 0; i--)
							if (pFont.stringWidth(preLine
									.substring(0, i)) <= pWidth)
							{
								idx = prevIdx + i;
								preLine = preLine.substring(0, i);
								break;
							}
						break;
					}
					else
					{
						// The word is too wide to fit the line. Keep the last OK preLine.
						idx = prevIdx;
						preLine = prevLine;
						break;
					}
				}
				else if (idx == spaceIdx)
				{
					// Consume the newline so the next line starts after it.
					idx++;
					break;
				}

			} while (idx < strLen);

			// The last known good preLine to fit the line.
			_lines.addElement(preLine);

			lineStart = idx;
		} while (lineStart < strLen);

		String pLines[] = new String[_lines.size()];
		_lines.copyInto(pLines);

		return pLines;
	}

	/* FIND BREAK */

	private static int findBreak(String pText, int pStart)
	{
		// Each wide character is a break point on its own, so text without spaces can still wrap.
		if (isWideChar(pText.charAt(pStart)))
			return (pStart + 1);

		// Go to the next space, skipping a space at the very start of the text.
		int wrapIdx;
		while ((wrapIdx = pText.indexOf(' ', pStart)) == 0)
			++pStart;

		// Should be at, or before, the next space, or the end of the string.
		wrapIdx = (wrapIdx == -1 ? pText.length() : wrapIdx + 1);

		// Search for a possible double-width character to break on that is before the next space.
		for (int i = pStart + 1; i < wrapIdx; ++i)
			if (isWideChar(pText.charAt(i)))
				return i;

		// Minimum return the end of the string.
		return wrapIdx;
	}

	/* IS WIDE CHAR */

	private static boolean isWideChar(int pC)
	{
		return ((pC >= 11904 && pC < 44032)
				|| (pC >= 63744 && pC < 64256) || (pC >= 65280 && pC < 65504));
	}
}
