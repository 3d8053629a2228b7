/*
 * Cuts one tile-sized region out of a sprite sheet and draws it at a screen point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSprite
{
    public static MainCanvas game;
    public Image image;
    public short regionX;
    public short regionY;

    /**
     * The first index times tileWidth gives x and the second times tileHeight gives y; game must
     * already be set.
     */
    public TileSprite(Image sheet, int tileRow, int tileCol)
    {
        image = sheet;
        regionX = (short) (tileRow * game.tileWidth);
        regionY = (short) (tileCol * game.tileHeight);
    }

    public void draw(Graphics g, int dx, int dy)
    {
        g.drawRegion(image, regionX, regionY, game.tileWidth, game.tileHeight, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
    }
}
