import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelSprite {
    public byte[] pixels = null;
    public byte[] mask = null;
    public int width, height;
   
    public PixelSprite(Image image, Image maskImg) {
        // Initialize dimensions.
        width = image.getWidth();
        height = image.getHeight();       
        // One bit per pixel, plus a spare byte for the rounding. A 10x10 image needs 100 / 8 + 1 =
        // 13 bytes.
        int size = width * height / 8 + 1;
       
        // One bit per pixel.
        pixels = new byte[size];
        // A loaded image is immutable and has no Graphics, so each image is read from a mutable copy.
        Image copy = Image.createImage(width, height);
        copy.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        DirectUtils.getDirectGraphics(copy.getGraphics()).getPixels(pixels, null, 0, width, 0, 0, width, height, 1);    
       
        if (maskImg != null) {        
            // The mask is read using the image's dimensions, so it must be at least as large as
            // the image.
            mask = new byte[size];
            copy = Image.createImage(width, height);
            copy.getGraphics().drawImage(maskImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            DirectUtils.getDirectGraphics(copy.getGraphics()).getPixels(mask, null, 0, width, 0, 0, width, height, 1);
        }
    }
   
    public void draw(Graphics g, int x, int y) {
        // This draws in 1bpp monochrome format, not 24bpp RGB format.
        DirectUtils.getDirectGraphics(g).drawPixels(pixels, mask, 0, width, x, y, width, height, 0, 1);
    }
}
