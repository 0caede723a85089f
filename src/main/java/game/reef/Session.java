package game.reef;

/**
 * Loads and drops what the menu and the game need. Sound slots: 0 the menu tune, 1 level complete,
 * 2 a clear.
 */
public final class Session {
   public static SoundPlayer getSoundPlayer() {
      SoundPlayer player = new SoundPlayer();
      player.setCapacity(3);
      return player;
   }

   public static void loadMenu() {
      GameCanvas.ensureMenu();
      GameCanvas.sound.loadSound(0, "/sound/menu");
   }

   public static void unloadMenu() {
      GameCanvas.menu = null;
   }

   public static void loadGame() {
      GameCanvas.sound.loadSound(1, "/sound/level");
      GameCanvas.sound.loadSound(2, "/sound/match");
   }

   public static void unloadGame() {
      GameCanvas.sound.reset();
   }
}
