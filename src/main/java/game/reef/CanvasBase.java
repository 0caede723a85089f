package game.reef;

import javax.microedition.lcdui.Canvas;

/**
 * Base class of the game's canvas.
 */
public abstract class CanvasBase extends Canvas {
}
