/*
 * Shows text beside a speaker portrait, in a box of two lines per page. The constructor word-wraps
 * the text to the box width. start stamps the page time that tick measures against. tick drives
 * cursor blinking, mouth and eye animation, and page changes, both timed and by fire, and paint
 * draws the page chosen by pageIndex.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PagedDialog extends GameScreen {
  public int speaker, pageIndex = 0, pageCount;
  public String[] lines;
  public long pageStart, blinkingTime = 0, mouthTime = 0, blinkTime = 0;
  public boolean cursorOn = true, blinking = false, mouthOpen = true;

  public PagedDialog(int speaker, String text) {
    this.speaker = speaker;
    Vector lineVector = new Vector();
    // Lines are measured in game.smallFont against the view width less 34 pixels.
    int width = game.viewWidth - 34;
    int index = -1;
    int start = 0;

    // split the text into lines that fit the box width
    do {
      start = index + 1;
      index = text.indexOf('\n', start);

      int next = start;

      do {
        int lastNext = next;
        next = text.indexOf(' ', next + 1);

        if (index != -1 && (next == -1 || index < next)) {
          next = index;
        }
        if (next == -1) {
          next = text.length();
        }
        if (game.smallFont.stringWidth(text.substring(start, next)) > width) {
          // A single word wider than the box stays whole on its own line.
          if (lastNext == start) {
            index = next;
          } else {
            index = lastNext;
          }
          break;
        } else if (next == text.length()) {
          index = next;
          break;
        }
      } while (index == -1 || index > next);

      lineVector.addElement(text.substring(start, index));
    } while (index != text.length());

    lines = new String[lineVector.size()];
    // Two lines per page, rounded up, so 5 lines give 3 pages.
    pageCount = lineVector.size() / 2;

    if (lineVector.size() % 2 != 0) {
      ++pageCount;
    }

    for (int i = 0; i < lineVector.size(); ++i) {
      lines[i] = (String)lineVector.elementAt(i);
    }
  }

  public void start() {
    pageStart = System.currentTimeMillis();
    blinkingTime = pageStart;
  }

  public void tick() {
    // blinkTime starts at 0, so the cursor toggles on the first tick.
    if (System.currentTimeMillis() - blinkTime >= 400) {
      cursorOn = !cursorOn;
      blinkTime = System.currentTimeMillis();
    }

    // Eyes blink only while the mouth is closed. Every 3 s a 100 ms blink starts, and an opening
    // mouth cuts it short.
    if (blinking) {
      if (mouthOpen || System.currentTimeMillis() - blinkingTime >= 100) {
        blinking = false;
        blinkingTime = System.currentTimeMillis();
      }
    } else if (!mouthOpen) {
      if (System.currentTimeMillis() - blinkingTime >= 3000) {
        blinking = true;
        blinkingTime = System.currentTimeMillis();
      }
    }
    
    // The mouth flaps every 200 ms for the first 8 s of each page.
    if (System.currentTimeMillis() - pageStart <= 8000) {
      if (System.currentTimeMillis() - mouthTime >= 200) {
        mouthOpen = !mouthOpen;
        mouthTime = System.currentTimeMillis();
      }
    } else {
      if (pageIndex < pageCount - 1) {
        // Acts like a press of fire, which is handled below.
        game.inputDirection = Canvas.FIRE;
      } else {
        // On the last page the mouth stays shut, and the dialog waits for a real fire press.
        mouthOpen = false;
      }
    }

    if (game.inputDirection == Canvas.FIRE) {
      if (pageIndex >= pageCount - 1) {
        this.dispose();
      } else {
        ++pageIndex;
        pageStart = System.currentTimeMillis();
      }

      // Clears the input so one press advances only one page.
      game.inputDirection = -1;
    }
  }

  public void paint() {
    // The 31-pixel box sits at the bottom of the HUD.
    int y = game.hudY + game.hudHeight - 31;
    int width = 32;
    game.bufferGraphics.setClip(game.viewX, y, width, 31);

    if (blinking) {
      // Portrait frames are 32 by 31 cells. The column comes from the x offset (0, 32 or 64), and
      // speaker picks the row. Speaker 2 starts at 62 pixels.
      game.bufferGraphics.drawImage(game.portraitsImage, game.viewX - 64, y - speaker * 31, Graphics.TOP | Graphics.LEFT);
    } else if (mouthOpen) {
      game.bufferGraphics.drawImage(game.portraitsImage, game.viewX - 32, y - speaker * 31, Graphics.TOP | Graphics.LEFT);
    } else {
      game.bufferGraphics.drawImage(game.portraitsImage, game.viewX, y - speaker * 31, Graphics.TOP | Graphics.LEFT);
    }

    // Opens the clip to the full screen again after the portrait.
    game.bufferGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    int textX = game.viewX + 32;
    game.bufferGraphics.setColor(255, 255, 255);
    game.bufferGraphics.fillRect(textX, y, game.viewWidth - 32, 31);
    game.bufferGraphics.setColor(0, 0, 0);
    game.bufferGraphics.setFont(game.smallFont);

    for (byte i = 0; i < 2; ++i) {
      int l = pageIndex * 2 + i;

      if (l < lines.length) {
        game.bufferGraphics.drawString(lines[l], textX + 2, y + 2 + game.smallFont.getHeight() * i, Graphics.TOP | Graphics.LEFT);
      }
    }

    // drawRect covers width + 1 by height + 1 pixels, so this outline matches the viewWidth - 32
    // by 31 fill.
    game.bufferGraphics.drawRect(textX, y, game.viewWidth - 33, 30);
    game.bufferGraphics.drawLine(0, y, 36, y);

    // Blinking 5-pixel square in the screen's bottom-right corner.
    if (cursorOn) {
      game.bufferGraphics.fillRect(game.screenWidth - 5, game.screenHeight - 5, 5, 5);
    }
  }
}
