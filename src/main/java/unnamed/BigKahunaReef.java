package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import game.reef.GameCanvas;

/**
 * The game's MIDlet. The first startApp creates the canvas and starts its loop; later ones resume
 * it after pauseApp.
 */
public final class BigKahunaReef extends MIDlet {
   public static String version = "1.0.0";
   private GameCanvas canvas;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new GameCanvas(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.start();
      } else {
         this.canvas.showNotify();
      }
   }

   protected void pauseApp() {
      this.canvas.hideNotify();
   }

   public void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
