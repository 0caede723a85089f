/*
 * Choosing Quit from the menu must end the MIDlet, seen when the emulator's current MIDlet
 * changes.
 */
package game.reef;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
   @Test
   public void quitDestroysTheMidlet() throws Exception {
      Phone.start();
      Phone.press(Phone.FIRE);
      Phone.choose(9);
      Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
   }
}
