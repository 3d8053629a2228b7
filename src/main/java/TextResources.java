/*
 * Loads a table of strings from a bundled resource and serves them by index: loadTexts reads a
 * count and then that many UTF strings, and getText returns one of them or a placeholder.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class TextResources
{
   public static TextResources instance = null;
   public static String texts[];
   
   public TextResources()
   {
      instance = this;
   }
  
   public static int loadTexts(String path) throws Exception
   {
      InputStream stream = null;
      DataInputStream dis = null;
      // The instance is needed only for getClass() in the resource lookup.
      new TextResources();
      
      texts = null;
      int i;
      
      stream = instance.getClass().getResourceAsStream(path);
      dis = new DataInputStream(stream);
      texts = new String[dis.readInt()];
      for (i = 0; i < texts.length; i++)
         texts[i] = dis.readUTF();
      
      dis.close();
      
      return texts.length;
   }
   
   public static String getText(int index)
   {
      if (index < texts.length)
         return texts[index];
      else
         return "No text: " + index;
   }
}
