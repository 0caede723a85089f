package game.reef;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a text entry in a box centred on the canvas for a number of frames. frames is 0 once it is
 * done.
 */
public final class Overlay {
   public static int frames;
   private static int entry;
   private static Canvas canvas;

   public Overlay(Canvas canvas) {
      Overlay.canvas = canvas;
   }

   public static void show(int text, int duration) {
      entry = text;
      frames = duration;
   }

   public void update() {
      if (frames > 0) {
         --frames;
      }
   }

   public static void draw(Graphics g) {
      if (frames > 0) {
         int x = canvas.getWidth() >> 1;
         int y = canvas.getHeight() >> 1;
         g.setColor(0xFFFFFF);
         g.fillRect(x - 80, y - 18, 160, 36);
         g.setColor(0x102030);
         g.drawRect(x - 80, y - 18, 159, 35);
         GameCanvas.largeFont.drawText(g, x, y, entry);
      }
   }
}
