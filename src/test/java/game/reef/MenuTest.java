/*
 * Drives the menu through the emulator: setup presses FIRE to leave the title, and the tests
 * choose items as a player would and read the game's fields and texts by reflection.
 */
package game.reef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
   @BeforeClass
   public static void openTheMenu() throws Exception {
      Phone.start();
      Phone.press(Phone.FIRE);
   }

   @Test
   public void eachChoiceLeadsToItsScreen() throws Exception {
      Phone.choose(4);
      Phone.waitFor(() -> Integer.valueOf(1).equals(Phone.get("Navigator", "state")));
      Object navigator = Phone.get("GameCanvas", "navigator");
      Object board = Phone.get(navigator, "board");
      Phone.press(Phone.SOFT);
      Phone.choose(3);
      Phone.waitFor(() -> Integer.valueOf(1).equals(Phone.get("Navigator", "state")));
      // Continue keeps the same board object, so the level was not dealt again.
      assertSame(board, Phone.get(navigator, "board"));
      Phone.press(Phone.SOFT);
      Phone.choose(8);
      Phone.waitFor(() -> Integer.valueOf(33).equals(Phone.get("Navigator", "state")));
      // The version line is drawn at the top: its row is not all background.
      int[] row = new int[176];
      Phone.waitFor(() -> {
         ((Image)Phone.get("GameCanvas", "bufferImage")).getRGB(row, 0, 176, 0, 24, 176, 1);
         return Arrays.stream(row).anyMatch(pixel -> (pixel & 0xFFFFFF) != 0x9CD4E8);
      });
      // Any key leaves About; mode 1 is the one choose waits for along with the menu.
      Phone.press(Phone.LEFT);
      Phone.waitFor(() -> Byte.valueOf((byte)1).equals(Phone.get("GameCanvas", "mode")));
   }

   @Test
   public void languageGoesToTheNextCodeAndAnUnknownCodeGivesEnglish() throws Exception {
      // Language codes cycle 5 to 1 to 2; an unknown code is still stored but shows English.
      Phone.call("GameCanvas", "setLanguage", (byte)5);
      assertEquals("Italiano", Phone.text(7));
      Phone.choose(7);
      assertEquals("English", Phone.text(7));
      assertEquals(Byte.valueOf((byte)1), Phone.call("Settings", "getLanguage"));
      Phone.choose(7);
      assertEquals("Deutsch", Phone.text(7));
      Phone.call("GameCanvas", "setLanguage", (byte)9);
      assertEquals("English", Phone.text(7));
      assertEquals(Byte.valueOf((byte)9), Phone.call("Settings", "getLanguage"));
   }

   @Test
   public void soundOffSilencesThePlayerAndIsStored() throws Exception {
      Phone.choose(5);
      assertFalse((Boolean)Phone.call("Settings", "isOptionOn", 1));
      assertFalse((Boolean)Phone.get(Phone.get("GameCanvas", "sound"), "enabled"));
      Phone.log.clear();
      // The trip through About and back reopens the menu with sound off, so the one logged play of
      // the menu tune comes from turning sound back on.
      Phone.choose(8);
      Phone.press(Phone.FIRE);
      Phone.choose(5);
      assertTrue((Boolean)Phone.call("Settings", "isOptionOn", 1));
      assertEquals(1, Collections.frequency(Phone.log, " PLAY ... ID = 0"));
   }
}
