package game.reef;

import javax.microedition.lcdui.Canvas;

/**
 * Keeps the last key pressed and its game action for one frame. key is 0 when no key was pressed.
 */
public final class InputHandler {
   public static int key;
   public static int action;
   private static Canvas canvas;

   public InputHandler(Canvas canvas) {
      InputHandler.canvas = canvas;
   }

   public static void handleKey(int keyCode) {
      action = canvas.getGameAction(keyCode);
      key = keyCode;
   }

   public static void clearKeys() {
      key = 0;
      action = 0;
   }
}
