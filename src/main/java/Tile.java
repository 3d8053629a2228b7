/*
 * Draws one cell of the shared tile sheet. The constructor turns a column and row into pixel
 * offsets, and draw clips to the tile's rectangle and paints the whole sheet shifted so that only
 * that cell shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tile
{
   public static DetonateCanvas game;
   
   public Image image;
   public short offsetX;
   public short offsetY;
   
   /**
    * Tile.game must be set before construction because the sheet and the tile size are read here.
    */
   public Tile(int col, int row)
   {
      this.image = game.tilesImage;
      offsetX = (short)(col * game.tileWidth);
      offsetY = (short)(row * game.tileHeight);
   }
   
   public void draw(Graphics g, int x, int y)
   {
      int w = x + game.tileWidth;
      int h = y + game.tileHeight;
      if (h >= 0 && w >= 0)
      {
         int clipx = x < 0 ? 0 : x;
         int clipy = y < 0 ? 0 : y;
         int oldClipX = g.getClipX();
         int oldClipY = g.getClipY();
         int oldClipW = g.getClipWidth();
         int oldClipH = g.getClipHeight();
         int clipw = Math.min(w, oldClipX + oldClipW) - clipx;
         int cliph = Math.min(h, oldClipY + oldClipH) - clipy;

         g.setClip(clipx, clipy, clipw, cliph);
         // For example col 3 with tileWidth 16 gives offsetX 48; drawn at x 100, the sheet starts
         // at 52, so its pixels 48–63 land on 100–115.
         g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
         g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
      }
   }
}
