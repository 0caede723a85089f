/*
 * Start-up must reach the title in mode 0 with the version string and the loading text in place.
 */
package game.reef;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {
   @Test
   public void startUpReachesTheTitleWithTheVersionInTextZero() throws Exception {
      Phone.start();
      assertEquals(Byte.valueOf((byte)0), Phone.get("GameCanvas", "mode"));
      assertEquals("Version 1.0.0", Phone.text(0));
      assertEquals("Loading...", Phone.text(160));
   }
}
