package game.reef;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from a glyph sheet: one row of glyphs in font.properties order from glyph index 4,
 * with the width of each in the .dat file, one byte a glyph. Texts are glyph indices: 1 starts a new
 * line, 2 is a space.
 */
public final class BitmapFont {
   private Image sheet;
   private int height;
   private int[] widths = new int[300];
   private int[] offsets = new int[300];

   public BitmapFont(String png, String dat) {
      try {
         this.sheet = Image.createImage(png);
         this.height = this.sheet.getHeight();
         this.widths[2] = this.height / 3;
         InputStream stream = this.getClass().getResourceAsStream(dat);
         int x = 0;
         int width;
         for (int index = 4; (width = stream.read()) != -1; ++index) {
            this.offsets[index] = x;
            this.widths[index] = width;
            x += width;
         }

         stream.close();
      } catch (Exception ignored) {
      }
   }

   /**
    * The glyph indices of a text entry of the loaded language.
    */
   public static byte[] getEntry(int entry) {
      int start = GameCanvas.glyphOffsets[entry];
      int end = entry + 1 < GameCanvas.glyphOffsets.length ? GameCanvas.glyphOffsets[entry + 1] : GameCanvas.fontData.length;
      byte[] glyphs = new byte[end - start];
      System.arraycopy(GameCanvas.fontData, start, glyphs, 0, glyphs.length);
      return glyphs;
   }

   public static String toText(byte[] glyphs) {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < glyphs.length; ++i) {
         text.append((char)GameCanvas.indexToChar[glyphs[i] & 0xFF]);
      }

      return text.toString();
   }

   public void drawText(Graphics g, int x, int y, int entry) {
      this.draw(g, x, y, getEntry(entry));
   }

   /**
    * Draws a line such as a label with a number, mapped to glyphs through GameCanvas.charToIndex.
    */
   public void drawString(Graphics g, int x, int y, String text) {
      byte[] glyphs = new byte[text.length()];
      for (int i = 0; i < glyphs.length; ++i) {
         glyphs[i] = (byte)GameCanvas.charToIndex[text.charAt(i)];
      }

      this.draw(g, x, y, glyphs);
   }

   private void draw(Graphics g, int x, int y, byte[] glyphs) {
      int lines = 1;
      for (int i = 0; i < glyphs.length; ++i) {
         if (glyphs[i] == 1) {
            ++lines;
         }
      }

      int top = y - lines * this.height / 2;
      for (int start = 0, end; start <= glyphs.length; start = end + 1, top += this.height) {
         int width = 0;
         for (end = start; end < glyphs.length && glyphs[end] != 1; ++end) {
            width += this.widths[glyphs[end] & 0xFF];
         }

         for (int i = start, left = x - width / 2; i < end; left += this.widths[glyphs[i++] & 0xFF]) {
            int glyph = glyphs[i] & 0xFF;
            if (glyph > 3) {
               g.drawRegion(this.sheet, this.offsets[glyph], 0, this.widths[glyph], this.height, Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
            }
         }
      }
   }
}
