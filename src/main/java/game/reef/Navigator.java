/*
 * Drives the game screens and an 8 x 8 match-three level: update dispatches on state, and in play
 * the arrows move a cursor, FIRE marks it, and an arrow while marked swaps two neighbours. A swap
 * that makes no line is swapped back; otherwise findLines and fall repeat until no line is left,
 * and a board with no move is dealt again. Reaching target saves the level and waits in state 26
 * for the overlay to end before dealing the next.
 */
package game.reef;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screens after start-up: 0 none yet, 30 title, 1 a level in play, 26 level complete,
 * 25 back from the menu's Continue, 33 About, 21 quit. A level is an 8 x 8 board of six kinds of
 * tile; board[y * 8 + x], -1 for a cleared cell while lines are cleared.
 */
public final class Navigator {
   private static final int[] COLOURS = {0xE03C3C, 0xF0A030, 0xF0E040, 0x40C050, 0x3C78E0, 0xA050D0};
   public static int state = 0;
   public boolean exitRequested = false;
   public int[] board;
   private int cursor;
   private boolean marked;
   private int score;
   private int target;
   private int number;

   public static void setState(int newState) {
      state = newState;
   }

   public static void setLanguage(byte language) {
      GameCanvas.setLanguage(language);
   }

   /**
    * Deals the level after GameCanvas.level, the last one completed.
    */
   public void startGame() {
      this.board = new int[64];
      // Level 3 gives number 5 and a target of 300 * 5 = 1500; cursor 27 is x 3, y 3.
      this.number = GameCanvas.level + 2;
      this.target = 300 * this.number;
      this.score = 0;
      this.cursor = 27;
      this.marked = false;
      this.deal();
   }

   public void update() {
      switch (state) {
      case 0:
         setState(30);
         break;
      case 1:
         this.play();
         break;
      case 21:
         GameCanvas.quit();
         break;
      case 25:
         setState(1);
         break;
      case 26:
         // Overlay.update counts frames down; the next level is dealt only once it reaches 0.
         if (Overlay.frames == 0) {
            this.startGame();
            setState(1);
         }
         break;
      case 30:
      case 33:
         if (InputHandler.key != 0) {
            this.exitRequested = true;
         }
      }
   }

   private void play() {
      // Key codes -6 and -7 end play through exitRequested before any arrow is read.
      if (InputHandler.key == -6 || InputHandler.key == -7) {
         this.exitRequested = true;
         return;
      }

      int action = InputHandler.action;
      int x = this.cursor & 7;
      int y = this.cursor >> 3;
      int next = this.cursor;
      if (action == Canvas.LEFT && x > 0) {
         next = this.cursor - 1;
      } else if (action == Canvas.RIGHT && x < 7) {
         next = this.cursor + 1;
      } else if (action == Canvas.UP && y > 0) {
         next = this.cursor - 8;
      } else if (action == Canvas.DOWN && y < 7) {
         next = this.cursor + 8;
      }

      if (action == Canvas.FIRE) {
         this.marked = !this.marked;
      } else if (next != this.cursor && !this.marked) {
         this.cursor = next;
      } else if (next != this.cursor) {
         this.marked = false;
         this.swap(this.cursor, next);
         if (this.findLines(false) == 0) {
            this.swap(this.cursor, next);
         }

         // Each pass clears every line at once, and the fall may line up new tiles, so this
         // repeats until nothing matches.
         while (this.findLines(true) > 0) {
            GameCanvas.sound.playOnce(2);
            this.fall();
         }

         if (!this.hasMove()) {
            this.deal();
         }
      }

      if (this.score >= this.target) {
         ++GameCanvas.level;
         Settings.setLevel(GameCanvas.level);
         GameCanvas.sound.playOnce(1);
         Overlay.show(11, 28);
         setState(26);
      }
   }

   private void deal() {
      // Boards are redrawn until they start with no line and at least one move.
      do {
         for (int i = 0; i < 64; ++i) {
            this.board[i] = GameCanvas.random.nextInt(6);
         }
      } while (this.findLines(false) > 0 || !this.hasMove());
   }

   private void swap(int a, int b) {
      int kind = this.board[a];
      this.board[a] = this.board[b];
      this.board[b] = kind;
   }

   /**
    * Counts the tiles that stand in a line of three or more of one kind. With clear, they are
    * cleared and scored at 10 points each.
    */
   private int findLines(boolean clear) {
      boolean[] hit = new boolean[64];
      for (int i = 0; i < 64; ++i) {
         int kind = this.board[i];
         // Horizontal lines start only in columns 0 to 5 so i + 2 stays in the row; vertical ones
         // only below index 48 so i + 16 stays on the board.
         if ((i & 7) < 6 && kind == this.board[i + 1] && kind == this.board[i + 2]) {
            hit[i] = hit[i + 1] = hit[i + 2] = true;
         }

         if (i < 48 && kind == this.board[i + 8] && kind == this.board[i + 16]) {
            hit[i] = hit[i + 8] = hit[i + 16] = true;
         }
      }

      // Counting from hit scores a tile once even when it lies in two lines: an L of three and
      // three sharing a corner counts 5, for 50 points.
      int count = 0;
      for (int i = 0; i < 64; ++i) {
         if (hit[i]) {
            ++count;
            if (clear) {
               this.board[i] = -1;
            }
         }
      }

      if (clear) {
         this.score += 10 * count;
      }

      return count;
   }

   /**
    * Lets the tiles above each cleared cell fall and fills the top with new ones.
    */
   private void fall() {
      for (int x = 0; x < 8; ++x) {
         // to walks up from the bottom cell of the column while from copies each uncleared tile
         // down to it; with only the bottom cell cleared, every tile drops one row and the top
         // cell gets a new kind.
         int to = 56 + x;
         for (int from = to; from >= 0; from -= 8) {
            if (this.board[from] >= 0) {
               this.board[to] = this.board[from];
               to -= 8;
            }
         }

         for (; to >= 0; to -= 8) {
            this.board[to] = GameCanvas.random.nextInt(6);
         }
      }
   }

   private boolean hasMove() {
      for (int i = 0; i < 64; ++i) {
         // step takes only 1 (right neighbour) and 8 (the one below); the column test stops column
         // 7 pairing with the next row, and each trial swap is undone.
         for (int step = 1; step <= 8; step += 7) {
            if (i + step < 64 && (step == 8 || (i & 7) < 7)) {
               this.swap(i, i + step);
               boolean line = this.findLines(false) > 0;
               this.swap(i, i + step);
               if (line) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public void draw() {
      Graphics g = GameCanvas.bufferGraphics;
      int centre = GameCanvas.screenWidth >> 1;
      g.setColor(0x9CD4E8);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      switch (state) {
      case 1:
      case 26:
         for (int i = 0; i < 64; ++i) {
            // Cells are 22 pixels apart with an 18-pixel tile inset by 2; the cursor frame covers
            // the cell and turns white while marked.
            g.setColor(COLOURS[this.board[i]]);
            g.fillRoundRect((i & 7) * 22 + 2, (i >> 3) * 22 + 2, 18, 18, 8, 8);
         }

         g.setColor(this.marked ? 0xFFFFFF : 0x102030);
         g.drawRect((this.cursor & 7) * 22, (this.cursor >> 3) * 22, 21, 21);
         GameCanvas.smallFont.drawString(g, centre, 184, BitmapFont.toText(BitmapFont.getEntry(12)) + " " + this.number);
         GameCanvas.smallFont.drawString(g, centre, 199, BitmapFont.toText(BitmapFont.getEntry(13)) + " " + this.score + "/" + this.target);
         break;
      case 30:
         GameCanvas.largeFont.drawText(g, centre, 70, 1);
         GameCanvas.smallFont.drawText(g, centre, 140, 2);
         break;
      case 33:
         GameCanvas.smallFont.drawText(g, centre, 24, 0);
         GameCanvas.smallFont.drawText(g, centre, 116, 10);
      }
   }
}
