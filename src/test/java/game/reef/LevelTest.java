/*
 * Plays a level through the emulator: setup opens the menu, chooses Play and waits for state 1,
 * then each test puts a prepared board, cursor and mark into the live Navigator by reflection and
 * presses FIRE and an arrow for one swap. The array is set as the game's board itself, so a test
 * reads the game's changes in its own array.
 */
package game.reef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
   private static Object navigator;

   @BeforeClass
   public static void playALevel() throws Exception {
      Phone.start();
      Phone.press(Phone.FIRE);
      Phone.choose(4);
      Phone.waitFor(() -> Integer.valueOf(1).equals(Phone.get("Navigator", "state")));
      navigator = Phone.get("GameCanvas", "navigator");
   }

   /**
    * A board with no line and no swap that makes one: tile (x, y) is (x + 3y) % 6.
    */
   private static int[] stuck() {
      int[] board = new int[64];
      for (int i = 0; i < 64; ++i) {
         // Horizontal neighbours differ by 1 and vertical ones by 3 modulo 6, so no three in a row
         // match and no swap makes them.
         board[i] = ((i & 7) + 3 * (i >> 3)) % 6;
      }

      return board;
   }

   /**
    * The stuck board where moving tile 50 down lines up three of kind 1 at 56, 57 and 58.
    */
   private static int[] oneMove() {
      int[] board = stuck();
      board[56] = board[57] = board[50] = 1;
      return board;
   }

   private static int score() throws Exception {
      return (Integer)Phone.get(navigator, "score");
   }

   private static void swap(int[] board, int cursor, int arrow) throws Exception {
      Phone.set(navigator, "marked", false);
      Phone.set(navigator, "cursor", cursor);
      Phone.set(navigator, "board", board);
      Phone.press(Phone.FIRE, arrow);
   }

   @Test
   public void aSwapThatLinesUpThreeClearsScoresAndRefills() throws Exception {
      int before = score();
      Phone.log.clear();
      int[] board = oneMove();
      swap(board, 50, Phone.DOWN);
      // Three tiles at 10 points give 30; the refill may line up more.
      assertTrue(score() - before >= 30);
      assertFalse(Arrays.toString(board).contains("-1"));
      assertTrue(Phone.log.contains(" PLAY ... ID = 2"));
   }

   @Test
   public void aSwapThatLinesUpNothingIsUndone() throws Exception {
      int before = score();
      int[] board = oneMove();
      // Swapping tiles 4 and 5 makes no line, and oneMove still has a move, so the board is
      // neither kept nor dealt again.
      swap(board, 4, Phone.RIGHT);
      assertArrayEquals(oneMove(), board);
      assertEquals(before, score());
   }

   @Test
   public void aLineMadeByTheFallClearsToo() throws Exception {
      int before = score();
      // Moving tile 40 right lines up kind 0 at 40, 48 and 56; then tile 32 falls to 56 and lines
      // up kind 1 with 57 and 58.
      int[] board = stuck();
      board[41] = board[48] = board[56] = 0;
      board[40] = 2;
      board[32] = board[57] = board[58] = 1;
      swap(board, 40, Phone.RIGHT);
      // Two lines of three, each worth 30 points.
      assertTrue(score() - before >= 60);
   }

   @Test
   public void aBoardWithNoSwapLeftIsDealtAnew() throws Exception {
      int[] board = stuck();
      // The swap is undone and, with no move left, deal refills this same array.
      swap(board, 4, Phone.RIGHT);
      Phone.waitFor(() -> !Arrays.equals(stuck(), board));
   }

   @Test
   public void reachingTheTargetSavesTheLevelAndDealsTheNextOne() throws Exception {
      int level = (Integer)Phone.get("GameCanvas", "level");
      int number = (Integer)Phone.get(navigator, "number");
      Phone.log.clear();
      // Ten short of target, so the three-tile clear reaches it.
      Phone.set(navigator, "score", (Integer)Phone.get(navigator, "target") - 10);
      swap(oneMove(), 50, Phone.DOWN);
      assertEquals(26, Phone.get("Navigator", "state"));
      assertEquals(level + 1, Phone.get("GameCanvas", "level"));
      assertEquals(level + 1, Phone.call("Settings", "getLevel", -1));
      assertTrue((Integer)Phone.get("Overlay", "frames") > 0);
      assertTrue(Phone.log.contains(" PLAY ... ID = 1"));
      // Waits for the overlay to count down before checking the next level.
      Phone.waitFor(() -> Integer.valueOf(1).equals(Phone.get("Navigator", "state")));
      assertEquals(number + 1, Phone.get(navigator, "number"));
      assertEquals(300 * (number + 1), Phone.get(navigator, "target"));
      assertEquals(0, score());
   }
}
