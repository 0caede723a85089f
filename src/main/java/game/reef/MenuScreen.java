/*
 * Runs the main menu: update moves a wrapping highlight with UP and DOWN and passes FIRE to
 * choose, and draw paints the list. Sound and Language change settings and leave the menu open,
 * while the other items set done so GameCanvas can leave it, with alternateExit marking About
 * apart from Play, Continue and Quit.
 */
package game.reef;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu. Each item is the text entry of its label: 3 Continue, 4 Play, 5 Sound (6 while it
 * is off), 7 Language (the language's own name), 8 About, 9 Quit.
 */
public final class MenuScreen {
   /**
    * Set by choose for every item but Sound and Language; Continue (3) sets nothing else.
    */
   public boolean done = false;
   // Static, because GameCanvas reads it after enterGame has dropped the menu.
   public static boolean alternateExit;
   private int[] items;
   private int selected = 0;
   private boolean opened = false;

   public MenuScreen() {
      alternateExit = false;
      // Continue is offered only while a level is in progress.
      if (GameCanvas.navigator != null && GameCanvas.navigator.board != null) {
         this.items = new int[] {3, 4, 5, 7, 8, 9};
      } else {
         this.items = new int[] {4, 5, 7, 8, 9};
      }
   }

   public void update() {
      // Plays the menu tune once, on the first frame this menu is updated.
      if (!this.opened) {
         this.opened = true;
         GameCanvas.sound.playOnce(0);
      }

      if (InputHandler.action == Canvas.UP) {
         // Adding length minus one instead of subtracting keeps the index non-negative: with five
         // items, UP from 0 gives (0 + 4) % 5 = 4, the last item.
         this.selected = (this.selected + this.items.length - 1) % this.items.length;
      } else if (InputHandler.action == Canvas.DOWN) {
         this.selected = (this.selected + 1) % this.items.length;
      } else if (InputHandler.action == Canvas.FIRE) {
         this.choose(this.items[this.selected]);
      }
   }

   private void choose(int item) {
      switch (item) {
      case 4:
         GameCanvas.startRequested = true;
         break;
      case 5:
         boolean on = !Settings.isOptionOn(1);
         Settings.setOption(1, on);
         GameCanvas.sound.setEnabled(on);
         if (on) {
            GameCanvas.sound.playOnce(0);
         }
         return;
      case 7:
         // Cycles codes 1 to 5: code 5 gives 5 % 5 + 1 = 1, and code 2 gives 3.
         Navigator.setLanguage((byte)(Settings.getLanguage() % 5 + 1));
         return;
      case 8:
         alternateExit = true;
         break;
      case 9:
         GameCanvas.quitRequested = true;
      }

      this.done = true;
   }

   public void draw() {
      Graphics g = GameCanvas.bufferGraphics;
      int centre = GameCanvas.screenWidth >> 1;
      g.setColor(0x9CD4E8);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      GameCanvas.largeFont.drawText(g, centre, 28, 1);
      for (int i = 0; i < this.items.length; ++i) {
         // Rows are 22 pixels apart from y 66, and the 20-pixel highlight spans y - 10 to y + 10
         // around the centred text.
         int y = 66 + i * 22;
         if (i == this.selected) {
            g.setColor(0xFFFFFF);
            g.fillRect(24, y - 10, GameCanvas.screenWidth - 48, 20);
         }

         int entry = this.items[i] == 5 && !Settings.isOptionOn(1) ? 6 : this.items[i];
         GameCanvas.smallFont.drawText(g, centre, y, entry);
      }
   }

   public void suspend() {
      GameCanvas.sound.stop();
   }

   public void restore() {
      this.draw();
      GameCanvas.sound.playOnce(0);
   }
}
