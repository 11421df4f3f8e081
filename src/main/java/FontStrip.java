/*
 * Draws text from a vertical strip image of fixed-size glyph tiles, with one strip per font type.
 * The constructor picks tile size and image by type. DrawString upper-cases the text, maps each
 * character to a tile row and copies that tile into place.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontStrip {

   private Image mFontTiles;
   private int mHeight;
   private int mCharWidth;
   private int mSpaceWidth;
   private int mType;

   public static final int TITLE_FONT = 0;
   public static final int NUMBER_FONT = 1;    
   
   public FontStrip(int type) {

      mType = type;
      String path = "";
      
      mFontTiles = null;
      
      switch (mType) {

      case TITLE_FONT:

         mHeight = 20;
         mCharWidth = 15;
         mSpaceWidth = 10;
         
         path = "smallfont.png";

         break;
         
      case NUMBER_FONT:
         mHeight = 13;
         mCharWidth = 6;
         mSpaceWidth = 6;
         
         path = "font_numbers.png";
         
         break;
      default:
         break;
      }

      try {
         // If loading fails, the error is printed and mFontTiles stays null.
         mFontTiles = Image.createImage("/UserInterface/" + path);
      }
      catch (IOException e) {
         e.printStackTrace();
      }
      
   }

   public void Dispose() {

      if (mFontTiles != null) {
         mFontTiles = null;
      }
   }

   public final void DrawString(Graphics g, String text, int x, int y) {

      int i, srcX, c;
      
      if (text == null) return;
      
      text = text.toUpperCase();
      
      // Each character takes the slot at i * mCharWidth, so characters skipped by the number font
      // still leave a gap, matching StringWidth.
      for (i = 0; i < text.length(); i++) {
         
         c = text.charAt(i);
         srcX = 0;
         
         if (mType == TITLE_FONT) {
            
            if (c >= 'A' && c <= 'Z') {
               // Letters map to rows from 0, so "BA" reads rows 1 and 0 from y 20 and 0. A space
               // maps to row 27 + 34 = 61, the row tested below.
               c -= 'A';
            }
            
            if (c == ' ') {
               c = 27 + 34;
            }
            
         } else if (mType == NUMBER_FONT) {
            
            if (c >= '0' && c <= '9') {
               c -= '0';
            }
            else if (c == '$') {
               // Digits use rows 0 to 9, '-' row 10 and '$' row 11. Example: "-5" copies rows 10
               // and 5 from y 130 and 65, at x offsets 0 and 6.
               c = 11;
            }
            else if (c == '-') {
               c = 10;
            }
            else {
               continue;
            }
         }
         
         if (c == 27 + 34) {
            // tile 61 is drawn with a fixed height of 10
            g.drawRegion(mFontTiles, srcX, c * mHeight, mCharWidth, 10, 0, (i * mCharWidth) + x, y, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawRegion(mFontTiles, srcX, c * mHeight, mCharWidth, mHeight, 0, (i * mCharWidth) + x, y, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   public final int FontHeight() {

      return mHeight;
   }   

   public final int StringWidth(String text) {

      return text.length() * mCharWidth;
   }
}
