/*
 * Types a full-screen message one character per update into an off-screen image, word-wrapping and
 * scrolling it a pixel at a time under a blinking caret. start() clears the screen, draws the
 * border once, allocates the buffers and pauses normal game painting; update() writes into the
 * buffer and draw() copies it into the bordered area. Any key ends the scene and restores painting
 * and the HUD.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TypewriterScene extends Scene
{
  public String text;
  public int charIndex;
  public int cursorX;
  public int cursorY;
  public int lineHeight;
  public boolean showCaret;
  public long blinkTime;
  public Image buffer;
  public Image backBuffer;
  public Graphics graphics;
  public int boxWidth;
  public int boxHeight;
  public int paddingX;
  public int paddingY;

  public TypewriterScene(String message)
  {
    charIndex = 0;
    paddingX = 4;
    paddingY = 4;
    text = message;
    cursorX = 0;
    cursorY = 0;
    lineHeight = game.font.getHeight();
  }

  public void start()
  {
    boxWidth = game.screenWidth - paddingX * 2;
    boxHeight = game.screenHeight + lineHeight * 2;
    buffer = Image.createImage(boxWidth, boxHeight);
    graphics = buffer.getGraphics();
    graphics.setFont(game.font);
    graphics.setColor(0);
    graphics.fillRect(0, 0, boxWidth, boxHeight);
    graphics.setColor(0xffffff);
    backBuffer = Image.createImage(boxWidth, boxHeight);
    game.frameGraphics.setColor(0);
    game.frameGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
    game.frameGraphics.setColor(0xffffff);
    game.frameGraphics.drawRect(2, 2, game.screenWidth - 5, game.screenHeight - 5);
    // Small squares mark the four corners outside the border.
    game.frameGraphics.drawRect(0, 0, 2, 2);
    game.frameGraphics.drawRect(game.screenWidth - 3, 0, 2, 2);
    game.frameGraphics.drawRect(0, game.screenHeight - 3, 2, 2);
    game.frameGraphics.drawRect(game.screenWidth - 3, game.screenHeight - 3, 2, 2);
    // The clip keeps later draw() calls inside the border and cuts off the part of the taller
    // buffer below the screen.
    game.frameGraphics.setClip(paddingX, paddingY, game.screenWidth - paddingX * 2, game.screenHeight - paddingY * 2);
    game.paintEnabled = false;
    blinkTime = System.currentTimeMillis();
    DetonateCanvas.playSound(1, 0);
  }

  public void update()
  {
    // Once the cursor's line would reach the bottom, the buffer scrolls up one pixel per update by
    // copying it through backBuffer and blacking out the freed bottom row, so a new line of
    // lineHeight pixels takes lineHeight updates to scroll into view while typing continues.
    if(cursorY >= (game.screenHeight - lineHeight) - paddingX * 2)
    {
      cursorY--;
      backBuffer.getGraphics().drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(backBuffer, 0, -1, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0, 0, 0);
      graphics.drawLine(0, boxHeight - 1, boxWidth - 1, boxHeight - 1);
    }
    if(System.currentTimeMillis() - blinkTime >= 100L)
    {
      showCaret = !showCaret;
      blinkTime = System.currentTimeMillis();
    }
    if(charIndex < text.length())
    {
      if(text.charAt(charIndex) == '\n')
      {
        cursorX = 0;
        cursorY += lineHeight;
      } else
      {
        // Wraps before a word when the rest of it, from this character to the next space or
        // newline, would pass the box edge; at a space the measured text is empty, so a space
        // never wraps.
        int wordEnd = text.indexOf(' ', charIndex);
        int newlineIndex = text.indexOf('\n', charIndex);
        if(newlineIndex != -1 && (wordEnd == -1 || newlineIndex < wordEnd))
        {
          wordEnd = newlineIndex;
        }
        if(wordEnd == -1)
        {
          wordEnd = text.length();
        }
        if(cursorX + game.font.stringWidth(text.substring(charIndex, wordEnd)) > boxWidth)
        {
          cursorX = 0;
          cursorY += lineHeight;
        }
        graphics.setColor(0xffffff);
        graphics.drawString("" + text.charAt(charIndex), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        cursorX += game.font.charWidth(text.charAt(charIndex));
      }
      charIndex++;
    } else
    {
      // The typing sound stops when the text runs out, but the scene stays until a key is pressed.
      DetonateCanvas.stopSound(1);
    }
    if(game.lastKey != -1)
    {
      DetonateCanvas.stopSound(1);
      game.paintEnabled = true;
      game.hudDirty = true;
      game.lastKey = -1;
      graphics = null;
      buffer = null;
      finish();
    }
  }

  public void draw()
  {
    game.frameGraphics.drawImage(buffer, paddingX, paddingY, Graphics.TOP | Graphics.LEFT);
    if(showCaret)
    {
      game.frameGraphics.setColor(0xffffff);
      // The caret is a 5-pixel-wide block at the next character position.
      game.frameGraphics.fillRect(cursorX + paddingX, cursorY + paddingY, 5, lineHeight);
    }
  }
}
