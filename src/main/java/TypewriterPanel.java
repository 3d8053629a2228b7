/*
 * Shows a message as a typewriter effect: each update reveals one character of the word-wrapped
 * text while a blinking cursor follows it. Once the cursor reaches the bottom of the panel, the
 * text scrolls up one pixel per update. paint draws what update has revealed between two watch
 * images. Key 8 or soft key -7 closes the panel at any time.
 */
import javax.microedition.lcdui.Graphics;

public class TypewriterPanel extends Screen
{
    public String[] lines;
    public int lineOffset = 0;
    public int lineWidth;
    public int scrollOffset;
    public int charIndex = 0;
    public int lineIndex = 0;
    public int lineHeight;
    public int firstLine = 0;
    public boolean cursorVisible;
    public boolean finished = false;
    public long blinkTime;
    public long startTime;
    public int width;
    public int height;
    public int marginX = 0;
    public int marginY = 14;
    public int lineSpacing;
    public int linesPerPage;
    public int topPadding;
    public int textPadding = 5;

    /**
     * Fits as many lines as leave at least 4 pixels of gap, spreads the leftover space as spacing
     * and centres the block. Example: height 180 and baseline 12 give 11 lines, spacing 4,
     * topPadding 4 and a line pitch of 16.
     */
    public TypewriterPanel(String message)
    {
        width = Screen.game.screenWidth - (marginX * 2);
        height = (Screen.game.screenHeight - (marginY * 2));
        lineWidth = 0;

        int lineHeight = Screen.game.font.getBaselinePosition();
        linesPerPage = height / (lineHeight + 4);
        lineSpacing = (height - lineHeight * linesPerPage) / (linesPerPage + 1);
        topPadding = (height - (lineHeight + lineSpacing) * linesPerPage
                      + lineSpacing) / 2;
        scrollOffset = topPadding;
        lineOffset = 0;
        this.lineHeight = (lineHeight + lineSpacing);

        width = Screen.game.screenWidth;
        height = (Screen.game.screenHeight - marginY - marginY);

        // Text is wrapped to the screen width less textPadding on each side.
        lines = Dialog.wrapText(message, (width - 2 * textPadding), Screen.game.font);
    }

    public void start()
    {
        Screen.game.typing = false;
        blinkTime = System.currentTimeMillis();
        startTime = blinkTime;

        MusicPlayer.playTrack(3, 1);
    }

    public void update()
    {
        // scrollOffset is the cursor's y inside the panel. Once it reaches the last line slot,
        // each update shifts the text up one pixel, and firstLine moves on after a whole line
        // pitch.
        if (scrollOffset >= height - Screen.game.font.getBaselinePosition() - topPadding)
        {
            lineOffset++;
            if (lineOffset >= lineHeight)
            {

                lineOffset = 0;
                firstLine++;
            }
            scrollOffset--;
        }

        if (System.currentTimeMillis() - blinkTime >= 100)
        {
            cursorVisible = !cursorVisible;
            blinkTime = System.currentTimeMillis();
        }

        if (!finished)
        {
            // One character is typed per update, and lineWidth adds up character widths to place
            // the cursor. At the end of a line the cursor drops one pitch, and after the last line
            // typing stops.
            if (charIndex >= lines[lineIndex].length())
            {
                if (lineIndex >= lines.length - 1)
                {
                    finished = true;
                    MusicPlayer.stopTrack(3);
                }
                else
                {
                    lineWidth = 0;
                    charIndex = 0;
                    lineIndex++;
                    scrollOffset += lineHeight;
                }
            }
            else
            {
                lineWidth += Screen.game.font.charWidth(lines[lineIndex].charAt(charIndex));
                charIndex++;
            }
        }

        // The pending keys are cleared so the closing press is not handled again after the panel
        // closes.
        if (Screen.game.pendingKey == 8 || Screen.game.pendingSoftKey == -7)
        {
            MusicPlayer.stopTrack(3);
            Screen.game.typing = true;
            Screen.game.pendingKey = -1;
            Screen.game.pendingSoftKey = 0;
            System.gc();
            close();
        }
    }

    public void paint(Graphics graphics)
    {
        graphics.setColor(53, 102, 52);
        graphics.fillRect(marginX, marginY, width, height);
        graphics.drawImage(Screen.game.watchTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Screen.game.watchBottomImage, 0, Screen.game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // Clipping keeps partly scrolled lines inside the panel.
        graphics.setClip(marginX, marginY, width, height);
        graphics.setFont(Screen.game.font);
        graphics.setColor(107, 247, 0);

        // Completed lines are drawn from firstLine, raised by lineOffset pixels of scroll, and the
        // current line shows only its typed prefix.
        int lineY = -lineOffset + marginY + topPadding;
        for (int i = firstLine; i < lineIndex; i++)
        {
            graphics.drawString(lines[i], (marginX + textPadding), lineY, Graphics.TOP | Graphics.LEFT);
            lineY += lineHeight;
        }
        graphics.drawString(lines[lineIndex].substring(0, charIndex), (marginX + textPadding), lineY, Graphics.TOP | Graphics.LEFT);

        if (cursorVisible)
        {
            char cursorWidth = 5;
            graphics.fillRect(marginX + lineWidth + 6, scrollOffset + this.marginY,
            cursorWidth, Screen.game.font.getBaselinePosition());
        }
    }
}
