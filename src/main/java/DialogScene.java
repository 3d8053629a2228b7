/*
 * Shows a message in a two-line speech box beside a speaker portrait. The constructor word-wraps
 * the whole message into lines once, and each page shows two of them. update() runs the portrait
 * and page-marker animations on timers and moves through the pages on a key press or after 8
 * seconds, calling finish() after the last page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DialogScene extends Scene
{
  public String lines[];
  public int pageCount;
  public int speakerIndex;
  public int pageIndex;
  public boolean arrowVisible;
  public boolean speakerAlert;
  public boolean mouthOpen;
  public long pageStartTime;
  public long alertTime;
  public long mouthTime;
  public long arrowTime;

  public DialogScene(int speaker, String message)
  {
    pageIndex = 0;
    arrowVisible = true;
    speakerAlert = false;
    alertTime = 0L;
    mouthOpen = true;
    mouthTime = 0L;
    arrowTime = 0L;
    speakerIndex = speaker;
    Vector vector = new Vector();
    // Usable text width: the box starts 32 pixels right of the viewport edge, and the text is
    // inset 2 more pixels.
    int maxWidth = game.viewportWidth - 34;
    int prevWordEnd = 0;
    // lineEnd starts at -1 so the first line begins at index 0; each later line starts one past
    // the previous end, which drops the space or newline it broke on.
    int lineEnd = -1;
    // split the message into lines that fit the dialog box
    do
    {
      int lineStart = lineEnd + 1;
      lineEnd = message.indexOf('\n', lineStart);
      int wordEnd = lineStart;
      // Grows the candidate line one word at a time, cutting a word short at a newline. Example:
      // for "Finally inside!\nNow..." the first step reaches the space at 7 and the next is cut to
      // the newline at 15; lineEnd then equals wordEnd, so the loop ends with the line "Finally
      // inside!".
      do
      {
        prevWordEnd = wordEnd;

        wordEnd = message.indexOf(' ', wordEnd + 1);
        if(lineEnd != -1 && (wordEnd == -1 || lineEnd < wordEnd))
        {
          wordEnd = lineEnd;
        }
        if(wordEnd == -1)
        {
          wordEnd = message.length();
        }
        if(game.font.stringWidth(message.substring(lineStart, wordEnd)) > maxWidth)
        {
          // A single word too wide for the box is kept whole on its own line rather than split.
          if(prevWordEnd == lineStart)
          {
            lineEnd = wordEnd;
          } else
          {
            lineEnd = prevWordEnd;
          }
          break;
        }
        if(wordEnd == message.length())
        {
          lineEnd = wordEnd;
          break;
        }
      } while(lineEnd == -1 || lineEnd > wordEnd);

      vector.addElement(message.substring(lineStart, lineEnd));
    } while(lineEnd != message.length());

    lines = new String[vector.size()];
    // Two lines per page, rounded up: five lines give three pages.
    pageCount = vector.size() / 2;
    if(vector.size() % 2 != 0)
    {
      pageCount++;
    }
    for(int index = 0; index < vector.size(); index++)
    {
      lines[index] = (String)vector.elementAt(index);
    }

  }

  public void start()
  {
    pageStartTime = System.currentTimeMillis();
    alertTime = pageStartTime;
  }

  public void update()
  {
    // Blinks the page marker every 400 ms.
    if(System.currentTimeMillis() - arrowTime >= 400L)
    {
      arrowVisible = !arrowVisible;
      arrowTime = System.currentTimeMillis();
    }
    // The alert portrait appears when the mouth is closed and at least 3 s have passed since the
    // last alert change, and it clears when the mouth opens or after 100 ms.
    if(speakerAlert)
    {
      if(mouthOpen || System.currentTimeMillis() - alertTime >= 100L)
      {
        speakerAlert = false;
        alertTime = System.currentTimeMillis();
      }
    } else
    if(!mouthOpen && System.currentTimeMillis() - alertTime >= 3000L)
    {
      speakerAlert = true;
      alertTime = System.currentTimeMillis();
    }
    // The mouth animates only for the first 8 s of a page. After that a non-final page is advanced
    // by faking key 8, which the key check below handles in this same call; the final page just
    // closes the mouth and waits for a real key.
    if(System.currentTimeMillis() - pageStartTime > 8000L)
    {
      if(pageIndex < pageCount - 1)
      {
        game.lastKey = 8;
      } else
      {
        mouthOpen = false;
      }
    } else
    if(System.currentTimeMillis() - mouthTime >= 200L)
    {
      mouthOpen = !mouthOpen;
      mouthTime = System.currentTimeMillis();
    }
    if(game.lastKey != -1)
    {
      if(pageIndex >= pageCount - 1)
      {
        // The box is drawn over the bottom of the HUD area, so the HUD is marked for redraw.
        game.hudDirty = true;
        finish();
      } else
      {
        pageIndex++;
        pageStartTime = System.currentTimeMillis();
      }
      // Consumes the key so the next scene does not see the same press.
      game.lastKey = -1;
    }
  }

  public void draw()
  {
    int boxY = (game.hudY + game.hudHeight) - 24;
    game.frameGraphics.setClip(game.viewportX, boxY, 32, 24);
    if(speakerAlert)
    {
      // Shifting the portrait sheet under the 32x24 clip selects one cell: columns of 32 pixels
      // hold the closed, open and alert faces from left to right, and rows of 24 pixels hold each
      // speaker.
      game.frameGraphics.drawImage(game.portraitsImage, game.viewportX - 64, boxY - speakerIndex * 24, Graphics.TOP | Graphics.LEFT);
    } else
    if(mouthOpen)
    {
      game.frameGraphics.drawImage(game.portraitsImage, game.viewportX - 32, boxY - speakerIndex * 24, Graphics.TOP | Graphics.LEFT);
    } else
    {
      game.frameGraphics.drawImage(game.portraitsImage, game.viewportX, boxY - speakerIndex * 24, Graphics.TOP | Graphics.LEFT);
    }
    game.frameGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    int textX = game.viewportX + 32;
    game.frameGraphics.setColor(0xffffff);
    game.frameGraphics.fillRect(textX, boxY, game.viewportWidth - 32, 24);
    game.frameGraphics.setColor(0, 0, 0);
    game.frameGraphics.setFont(game.font);
    for(byte row = 0; row < 2; row++)
    {
      int lineIndex = pageIndex * 2 + row;
      if(lineIndex < lines.length)
      {
        game.frameGraphics.drawString(lines[lineIndex], textX + 2, (boxY + 2) + game.font.getHeight() * row, Graphics.TOP | Graphics.LEFT);
      }
    }

    game.frameGraphics.drawRect(textX, boxY, game.viewportWidth - 33, 23);
    game.frameGraphics.drawLine(0, boxY, 36, boxY);
    if(arrowVisible)
    {
      game.frameGraphics.fillRect(game.screenWidth - 5, game.screenHeight - 5, 5, 5);
    }
  }
}
