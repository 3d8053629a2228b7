/*
 * Types text into a green box one character per tick, with word wrap. Once the cursor passes a
 * limit, the box also scrolls up one pixel per tick, while a block cursor and a blinker graphic
 * flash. start must run first. It builds the offscreen box image, draws the background picture
 * into the game buffer, clips the buffer to the box and starts sound 1. paint blits the box, and a
 * fire press closes it and turns normal drawing back on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TypewriterBox extends GameScreen {

  public String text;
  /**
   * offsetX and offsetY place the box on screen; cursorX and cursorY are positions inside
   * boxImage.
   */
  public int cursorX, cursorY, offsetX = 30, offsetY = 55, charIndex=0, lineHeight, boxWidth, boxHeight;
  public boolean cursorVisible, blinkerVisible = true;
  public long blinkTime, blinkerTime;
  public Image boxImage, scrollImage, blinkerImage, watchImage;
    
  public Graphics boxGraphics;

  public TypewriterBox(String text) {
    this.text = text;
    
    cursorX = 0;
    cursorY = 0;
    lineHeight = game.smallFont.getHeight();
  }

  public void start() {
    boxWidth = 115;
    // Three lines taller than the 99-pixel clip window, so only the image's top 99 rows show.
    boxHeight = 99 + lineHeight * 3;
    boxImage = Image.createImage(boxWidth, boxHeight);
    // A same-size copy used only when scrolling.
    scrollImage = Image.createImage(boxWidth, boxHeight);
    boxGraphics = boxImage.getGraphics();
    boxGraphics.setFont(game.smallFont);
    boxGraphics.setColor(53, 102, 52);  // dark green
    boxGraphics.fillRect(0, 0, boxWidth, boxHeight);
    boxGraphics.setColor(255, 255, 255);   // white
    
    try {
      byte[] watchBuf = DetonateCanvas.readResource("watch.png");
      Image watch = Image.createImage(watchBuf, 0, watchBuf.length);
      byte[] blinkerBuf = DetonateCanvas.readResource("blinker.png");
      blinkerImage = Image.createImage(blinkerBuf, 0, blinkerBuf.length);
      
      // watchImage keeps the piece of background under the blinker spot at (144, 45), sized like
      // the blinker, so the spot can be restored when the blinker hides.
      watchImage = Image.createImage(blinkerImage.getWidth(),
                                     blinkerImage.getHeight());
      watchImage.getGraphics().drawImage(watch, -144, -45, Graphics.TOP | Graphics.LEFT);
      // The whole background goes into the game buffer once. Later drawing is clipped to the box
      // window.
      game.bufferGraphics.drawImage(watch, 0, 0, Graphics.TOP | Graphics.LEFT);
      game.bufferGraphics.setClip(offsetX, offsetY, 115, 99);
      watch = null;
    } catch (Exception e) {
    }

    // Normal game drawing stays off until fire closes the box.
    game.canDraw = false;
    blinkTime = System.currentTimeMillis();
    blinkerTime = blinkTime;
    DetonateCanvas.playSound(1, 0);
  }
  
  public void tick() {
    // Scrolls while the cursor is past the limit. E.g. with screenHeight 200 and lineHeight 12,
    // the limit is 200 - 12 - 110 = 78. At one pixel per tick, a new line takes lineHeight ticks
    // to scroll back while typing goes on.
    if (cursorY >= game.screenHeight - lineHeight - offsetY * 2) {
      cursorY--;
      // Shifts the box image up one pixel, drawing from a copy in scrollImage since an image can't
      // be drawn onto itself, and repaints the freed bottom row in the background colour. The
      // cursor moves up with it.
      scrollImage.getGraphics().drawImage(boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      boxGraphics.drawImage(scrollImage, 0, -1, Graphics.TOP | Graphics.LEFT);
      boxGraphics.setColor(53, 102, 52);  // dark green
      boxGraphics.drawLine(0, boxHeight - 1, boxWidth - 1, boxHeight - 1);
    }
    
    if (System.currentTimeMillis() - blinkTime >= 100) {
      cursorVisible = !cursorVisible;
      blinkTime = System.currentTimeMillis();
    }
    
    // The blinker shows for 100 ms and hides for 1000 ms. Each change draws into the buffer with
    // the clip opened to the full screen, then puts the box clip back.
    if (blinkerVisible) {
      if (System.currentTimeMillis() - blinkerTime >= 100) {
        blinkerVisible = false;
        game.bufferGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        game.bufferGraphics.drawImage(watchImage, 144, 45, Graphics.TOP | Graphics.LEFT);
        game.bufferGraphics.setClip(offsetX, offsetY, 115, 99);
        blinkerTime = System.currentTimeMillis();
      }
    } else {
      if (System.currentTimeMillis() - blinkerTime >= 1000) {
        blinkerVisible = true;
        game.bufferGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        game.bufferGraphics.drawImage(blinkerImage, 144, 45, Graphics.TOP | Graphics.LEFT);
        game.bufferGraphics.setClip(offsetX, offsetY, 115, 99);
        blinkerTime = System.currentTimeMillis();
      }
    }

    if (charIndex < text.length()) {
      // A newline is not drawn; it only moves the cursor to the next line.
      if (text.charAt(charIndex) == '\n') {
        cursorX = 0;
        cursorY += lineHeight;
      } else {
        // find either the next bit of whitespace or newline
        int index = text.indexOf(' ', charIndex);
        int next = text.indexOf('\n', charIndex);
        
        if (next != -1 && (index == -1 || next < index)) {
          index = next;
        }
        if (index == -1) {
          index = text.length();
        }
          
        // Measures the rest of the current word, so at its first letter the whole word is tested
        // and wraps as a unit. E.g. cursorX 100 plus a 20-pixel word gives 120 >= 115, which
        // starts a new line. At a space the measured piece is empty, and the space is drawn.
        if (cursorX + game.smallFont.stringWidth(text.substring(charIndex, index)) >= boxWidth) {
          cursorX = 0;
          cursorY += lineHeight;
        }

        boxGraphics.setColor(107, 247, 0);  // green-ish
        boxGraphics.drawString("" + text.charAt(charIndex), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        cursorX += game.smallFont.charWidth(text.charAt(charIndex));
      }
      charIndex++;
    } else {
      // Once everything is typed, sound 1 is stopped on every tick while the box waits for fire.
      DetonateCanvas.stopSound(1);
    }
    
    // Fire closes the box. The input is consumed, game drawing resumes and the buffers are
    // released.
    if (game.inputDirection == Canvas.FIRE) {
      DetonateCanvas.stopSound(1);
      game.canDraw = true;
      game.inputDirection = -1;
      boxGraphics = null;
      boxImage = null;
      scrollImage = null;
      System.gc();
      this.dispose();
    }
  }
  
  public void paint() {
    game.bufferGraphics.drawImage(boxImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    
    // Cursor block, 5 pixels wide and one line high, at the typing position.
    if (cursorVisible) {
      game.bufferGraphics.setColor(107, 247, 0);  // green-ish
      game.bufferGraphics.fillRect(cursorX + offsetX, cursorY + offsetY, 5, lineHeight);
    }
  }
}
