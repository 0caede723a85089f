/*
 * Checks that pauseApp stops the frame counter and that startApp resumes the menu: its tune plays
 * again and the highlight still moves.
 */
package game.reef;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
   @Test
   public void pauseStopsTheLoopAndResumeRestoresTheMenu() throws Exception {
      Phone.start();
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> Phone.log.contains(" PLAY ... ID = 0"));
      MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
      Object frame = Phone.get("GameCanvas", "frameCount");
      Thread.sleep(300L);
      assertEquals(frame, Phone.get("GameCanvas", "frameCount"));
      Phone.log.clear();
      MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
      Phone.waitFor(() -> Phone.log.contains(" PLAY ... ID = 0"));
      // DOWN from the first item gives selected 1.
      Phone.press(Phone.DOWN);
      assertEquals(1, Phone.get(Phone.get("GameCanvas", "menu"), "selected"));
   }
}
