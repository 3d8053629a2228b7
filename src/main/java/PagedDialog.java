import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PagedDialog extends GameScreen {
  public int slide, pageIndex = 0, pageCount;
  public String[] lines;
  public long pageStart, scrollStart = 0, toggleTime = 0, blinkTime = 0;
  public boolean cursorOn = true, wiping = false, halfway = true;

  /**
   * Wraps text into lines no wider than viewWidth - 34 and shows two lines per page. Five lines
   * make three pages. Empty text gives one empty line.
   */
  public PagedDialog(int slide, String text) {
    this.slide = slide;
    Vector lineVector = new Vector();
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

        // A newline before the next space ends the line there.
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

      // The next line starts after index, which skips the breaking space or newline.
      lineVector.addElement(text.substring(start, index));
    } while (index != text.length());

    lines = new String[lineVector.size()];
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
    scrollStart = pageStart;
  }

  public void tick() {
    if (System.currentTimeMillis() - blinkTime >= 400) {
      cursorOn = !cursorOn;
      blinkTime = System.currentTimeMillis();
    }

    if (wiping) {
      if (halfway || System.currentTimeMillis() - scrollStart >= 100) {
        wiping = false;
        scrollStart = System.currentTimeMillis();
      }
    } else if (!halfway) {
      if (System.currentTimeMillis() - scrollStart >= 3000) {
        wiping = true;
        scrollStart = System.currentTimeMillis();
      }
    }
    
    // For the first 8 seconds of a page the portrait switches frames every 200 ms. After that,
    // earlier pages advance by themselves and the last page rests on frame 0.
    if (System.currentTimeMillis() - pageStart <= 8000) {
      if (System.currentTimeMillis() - toggleTime >= 200) {
        halfway = !halfway;
        toggleTime = System.currentTimeMillis();
      }
    } else {
      if (pageIndex < pageCount - 1) {
        // Acts like a press of fire, which is handled below.
        game.inputDirection = Canvas.FIRE;
      } else {
        halfway = false;
      }
    }

    if (game.inputDirection == Canvas.FIRE) {
      if (pageIndex >= pageCount - 1) {
        this.dispose();
      } else {
        ++pageIndex;
        pageStart = System.currentTimeMillis();
      }

      game.inputDirection = -1;
    }
  }

  public void paint() {
    int y = game.hudY + game.hudHeight - 31;
    int width = 32;
    game.bufferGraphics.setClip(game.viewX, y, width, 31);

    if (wiping) {
      // Portrait frames are 32 by 31 cells. The column comes from the x offset (0, 32 or 64), and
      // slide picks the row. Slide 2 starts at 62 pixels.
      game.bufferGraphics.drawImage(game.portraitsImage, game.viewX - 64, y - slide * 31, Graphics.TOP | Graphics.LEFT);
    } else if (halfway) {
      game.bufferGraphics.drawImage(game.portraitsImage, game.viewX - 32, y - slide * 31, Graphics.TOP | Graphics.LEFT);
    } else {
      game.bufferGraphics.drawImage(game.portraitsImage, game.viewX, y - slide * 31, Graphics.TOP | Graphics.LEFT);
    }

    game.bufferGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    int px1 = game.viewX + 32;
    game.bufferGraphics.setColor(255, 255, 255);
    game.bufferGraphics.fillRect(px1, y, game.viewWidth - 32, 31);
    game.bufferGraphics.setColor(0, 0, 0);
    game.bufferGraphics.setFont(game.smallFont);

    for (byte i = 0; i < 2; ++i) {
      int l = pageIndex * 2 + i;

      if (l < lines.length) {
        game.bufferGraphics.drawString(lines[l], px1 + 2, y + 2 + game.smallFont.getHeight() * i, Graphics.TOP | Graphics.LEFT);
      }
    }

    game.bufferGraphics.drawRect(px1, y, game.viewWidth - 33, 30);
    game.bufferGraphics.drawLine(0, y, 36, y);

    if (cursorOn) {
      game.bufferGraphics.fillRect(game.screenWidth - 5, game.screenHeight - 5, 5, 5);
    }
  }
}
