/*
 * Runs the game loop on its own thread and drives a three-mode state machine held in the static
 * mode field: 2 for start-up, 1 for the menu and 0 for gameplay. Each frame, run calls update,
 * then render into an off-screen image, and repaint then lets paint copy that image to the screen.
 * Start-up is spread over three frames: create the buffer, load the character map and language
 * text, then build the menu, navigator and sound settings and switch to gameplay. Most state is
 * static and shared with other classes. pause, quit and shutdown reach the loop only through flags
 * that it checks once per frame.
 */
package game.reef;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BigKahunaReef;

public final class GameCanvas extends CanvasBase implements Runnable {
   /**
    * Byte data of the current language file, filled by loadGlyphs; glyphOffsets holds the offsets
    * that follow it in the same file.
    */
   public static byte[] fontData;
   public static short[] glyphOffsets;
   /**
    * Maps a character code to its font index. It is filled by loadCharMap, which must run before
    * loadGlyphs because the version splice reads it.
    */
   public static int[] charToIndex;
   public static int[] indexToChar;
   /**
    * Every character read from the character map, appended in file order.
    */
   public static String text = "";
   public static int screenWidth;
   public static int screenHeight;
   public static Graphics bufferGraphics;
   private static Image bufferImage;
   private boolean paused = false;
   public static boolean redraw = false;
   private static boolean stopped = false;
   public static int level = 0;
   public static byte mode;
   public static int frameCount;
   public static int initStep = 0;
   public static Random random = new Random(System.currentTimeMillis());
   public Thread thread;
   public static BigKahunaReef app;
   public static BitmapFont largeFont;
   public static BitmapFont smallFont;
   public static MenuScreen menu;
   public static Navigator navigator;
   public static InputHandler input;
   public static GameCanvas self;
   public static Overlay overlay;
   public static SoundPlayer sound;
   public static boolean startRequested;
   public static boolean quitRequested;
   public static boolean largeScreen = false;
   public static int heapLimitLow;
   public static int heapLimit;
   private boolean suspendRequested = false;
   public boolean hidden = false;
   private boolean threadStopped = true;
   private boolean destroyRequested = false;

   public GameCanvas(BigKahunaReef midlet) {
      input = new InputHandler(this);
      sound = Session.getSoundPlayer();
      self = this;
      startRequested = false;
      app = midlet;
      // largeScreen is always forced true here, so heapLimit is 262144 and heapLimitLow is 131072.
      largeScreen = true;
      heapLimit = !largeScreen ? 131072 : 262144;
      heapLimitLow = !largeScreen ? 262144 : 131072;
      initStep = 0;
      // Starting in mode 2 with initStep 0 makes the first update create the buffer.
      mode = 2;
   }

   private void createBuffer() {
      // The buffer size is fixed at 176x208 whatever the real display size.
      this.setFullScreenMode(true);
      screenWidth = 176;
      screenHeight = 208;
      bufferImage = Image.createImage(screenWidth, screenHeight);
      bufferGraphics = bufferImage.getGraphics();
      bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
   }

   private void loadGame() {
      overlay = new Overlay(this);
      menu = new MenuScreen();
      navigator = new Navigator();
      Navigator.setLanguage(Settings.getLanguage());
      if (Settings.isOptionOn(1)) {
         sound.setEnabled(true);
      } else {
         sound.setEnabled(false);
      }

      // enterGame sets mode to 0, so this is the last start-up step and case 2 of update is not
      // reached again.
      level = Settings.getLevel(-1);
      enterGame();
   }

   public static void ensureMenu() {
      if (menu == null) {
         menu = new MenuScreen();
      }

   }

   public final void run() {
      stopped = false;

      try {
         // stopped is static, so quit can end the loop from any thread. The loop tests it only
         // between frames.
         while(!stopped) {
            long frameStart = System.currentTimeMillis();
            if (!this.paused) {
               this.update();
               render();
               // pause may run on another thread while update and render are working; checking
               // again skips the repaint of a paused canvas.
               if (!this.paused) {
                  this.repaint();
                  this.serviceRepaints();
               }
            }

            // The menu is suspended and keys are cleared here on the loop thread, between frames,
            // instead of in pause itself.
            if (this.suspendRequested) {
               this.suspendRequested = false;
               if (menu != null) {
                  menu.suspend();
               }

               InputHandler.clearKeys();
            }

            if (this.destroyRequested) {
               stopped = true;
            }

            // Keep each frame at about 70 ms
            long sleepTime;
            // For example, a frame that took 30 ms sleeps 40 ms, and one that took 90 ms does not
            // sleep at all.
            if ((sleepTime = 70L - (System.currentTimeMillis() - frameStart)) > 0L) {
               Thread.sleep(sleepTime);
            }
         }
      } catch (Exception ignored) {

      }

      sound.stop();
      // threadStopped is set before shutdown so that shutdown's wait loop returns at once when it
      // is called from this thread.
      this.threadStopped = true;
      this.shutdown();
      app.destroyApp(true);
   }

   public final void paint(Graphics graphics) {
      // initStep 0 means createBuffer has not run yet, so bufferImage is still null.
      if (mode == 2 && initStep == 0) {
         return;
      }

      if (!this.paused) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         // The overlay is drawn straight onto the screen over the copied buffer, only in gameplay
         // with Navigator.state 26.
         if (mode == 0 && Navigator.state == 26) {
            Overlay.draw(graphics);
         }
      }

   }

   public static void drawImage(Image image, int x, int y) {
      if (image != null) {
         bufferGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   public static void setClip(int x, int y, int width, int height) {
      bufferGraphics.setClip(x, y, width, height);
   }

   public final synchronized void hideNotify() {
      // hidden makes update send the player back to the menu when the menu next finishes, instead
      // of choosing a Navigator state.
      this.hidden = true;
      this.pause();
   }

   public final void showNotify() {
      // Only the flag is cleared; the suspend request was already handled by the loop during the
      // pause.
      this.paused = false;
   }

   public final void keyPressed(int keyCode) {
      if (input != null) {
         InputHandler.handleKey(keyCode);
      }

   }

   public final void keyReleased(int keyCode) {
   }

   public final void start() {
      this.threadStopped = false;
      // The thread is created only once; later calls only clear threadStopped.
      if (this.thread == null) {
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   public final void pause() {
      // The guard stops repeated hide events from asking for another suspend. redraw makes menu
      // mode call restore on its next update.
      if (!this.paused) {
         this.paused = true;
         this.suspendRequested = true;
         redraw = true;
         if (sound != null) {
            sound.stop();
         }
      }

   }

   private void shutdown() {
      this.pause();
      this.destroyRequested = true;

      // Busy-waits with yield until run sets threadStopped after its loop ends.
      while(!this.threadStopped) {
         Thread.yield();
      }

      if (this.thread != null) {
         this.thread = null;
      }

   }

   public static void quit() {
      stopped = true;
      self.suspendRequested = true;
      self.destroyRequested = true;
   }

   private void update() {
      // After Integer.MAX_VALUE frames the increment wraps negative; resetting to 0 keeps the
      // count non-negative.
      if (++frameCount < 0) {
         frameCount = 0;
      }

      if (mode != 2) {
         overlay.update();
      }

      switch(mode) {
      case 0:
         // In these five Navigator states redraw stays set; in any other state it is cleared
         // before the navigator updates.
         if (Navigator.state != 30 && Navigator.state != 2 && Navigator.state != 3 && Navigator.state != 25 && Navigator.state != 33) {
            redraw = false;
         }

         navigator.update();
         if (navigator.exitRequested) {
            navigator.exitRequested = false;
            sound.stop();
            sound.reset();
            enterMenu();
         }
         break;
      case 1:
         // A pending redraw restores the menu and ends the frame early, which also skips
         // clearKeys, so keys pressed this frame are kept.
         if (redraw) {
            redraw = false;
            menu.restore();
            menu.done = false;
            return;
         }

         menu.update();
         if (menu.done) {
            menu.done = false;
            enterGame();
            // The checks run in a fixed order: a quit request wins over a start request, then
            // alternateExit, then hidden, and Navigator state 25 is the fallback.
            if (quitRequested) {
               quitRequested = false;
               Navigator.setState(21);
            } else if (startRequested) {
               startRequested = false;
               Navigator.setState(1);
               navigator.startGame();
            } else if (menu.alternateExit) {
               Navigator.setState(33);
            } else if (this.hidden) {
               this.hidden = false;
               enterMenu();
            } else {
               Navigator.setState(25);
            }

            // Resets the buffer clip to the full screen before gameplay starts drawing.
            bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
         }
         break;
      case 2:
         // Start-up is spread over several frames
         if (initStep == 0) {
            this.createBuffer();
            initStep = 1;
         } else if (initStep == 1) {
            loadCharMap("/font/font.properties");
            setLanguage(Settings.getLanguage());
            initStep = 2;
         } else {
            this.loadGame();
            initStep = 3;
         }
      }

      if (mode != 2) {
         // Clearing after every menu or gameplay frame means each key press is seen in one frame
         // only.
         InputHandler.clearKeys();
      }

   }

   private static void render() {
      switch(mode) {
      case 0:
         navigator.draw();
         return;
      case 1:
         menu.draw();
         break;
      case 2:
         // The splash waits until initStep 2, because smallFont is first created by loadCharMap in
         // step 1.
         if (initStep > 1) {
            drawSplash();
            return;
         }
      }

   }

   public static void enterMenu() {
      Session.unloadGame();
      Session.loadMenu();
      mode = 1;
      sound.stop();
   }

   public static void enterGame() {
      // When Navigator.state is 0, the menu and game resources are not swapped; only the mode
      // changes.
      if (Navigator.state != 0) {
         Session.unloadMenu();
         Session.loadGame();
      }

      mode = 0;
   }

   public static void setLanguage(byte language) {
      // Codes 1 to 5 pick a text file, and any other code falls back to the English file. The code
      // itself is still saved unchanged below.
      switch (language) {
         case 1:
            loadGlyphs("/text/en.dat");
            break;
         case 2:
            loadGlyphs("/text/de.dat");
            break;
         case 3:
            loadGlyphs("/text/es.dat");
            break;
         case 4:
            loadGlyphs("/text/fr.dat");
            break;
         case 5:
            loadGlyphs("/text/it.dat");
            break;
         default:
            loadGlyphs("/text/en.dat");
            break;
      }

      Settings.setLanguage(language);
   }

   private static void drawSplash() {
      // For the fixed 176x208 buffer the text is centred at (88, 104).
      smallFont.drawText(bufferGraphics, screenWidth >> 1, screenHeight >> 1, 160);
   }

   private static void loadGlyphs(String path) {
      DataInputStream stream = null;

      try {
         (stream = new DataInputStream(new Object().getClass().getResourceAsStream(path))).readByte();
         int i = 0;
         stream.readByte();
         stream.readByte();
         stream.readByte();
         short dataLength = stream.readShort();
         short offsetCount = stream.readShort();
         fontData = new byte[dataLength];
         stream.readFully(fontData);
         glyphOffsets = new short[offsetCount];

         for(i = 0; i < glyphOffsets.length; ++i) {
            glyphOffsets[i] = stream.readShort();
         }

         stream.close();
         // Write the version string over the "X.X.X" placeholder of the first text
         String firstText;
         int placeholder = (firstText = BitmapFont.toText(BitmapFont.getEntry(0))).indexOf("X.X.X");
         short start = glyphOffsets[0];
         char[] versionChars = BigKahunaReef.version.toCharArray();

         for(i = 0; i < BigKahunaReef.version.length(); ++i) {
            // Each version character is turned into a font index and written at the first entry's
            // start plus the placeholder position; with a start of 0 and a placeholder at 5,
            // character i goes to fontData[5 + i].
            fontData[start + placeholder + i] = (byte)charToIndex[versionChars[i]];
         }
      } catch (Exception e) {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (Exception ignored) {
         }
      }

   }

   private static void loadCharMap(String path) {
      // The font image and data paths are fixed; the path argument is used only for the character
      // map.
      largeFont = new BitmapFont("/pics/bkrfont_high_v525.png", "/font/bkrfont_high_v525.dat");
      smallFont = new BitmapFont("/pics/bkrfont_v525.png", "/font/bkrfont_v525.dat");
      DataInputStream stream = null;

      try {
         charToIndex = new int[300];
         indexToChar = new int[300];
         int index = 4;
         stream = new DataInputStream(new Object().getClass().getResourceAsStream(path));
         // Space always maps to index 2, and index 1 maps back to newline. Bytes from the file
         // take indices from 4 up, so a file reading "AB" maps 'A' to 4 and 'B' to 5.
         charToIndex[32] = 2;
         indexToChar[2] = 32;
         indexToChar[1] = 10;

         int read;
         while((read = stream.read()) != -1) {
            // A byte value that appears twice ends up mapped to its later index. indexToChar has
            // 300 slots, so a file longer than 296 bytes throws, and the exception is caught below
            // with the first 296 kept.
            charToIndex[read] = index;
            indexToChar[index] = read;
            ++index;
            text = text + (char)read;
         }

         stream.close();
      } catch (Exception e) {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (Exception ignored) {
         }
      }

   }
}
