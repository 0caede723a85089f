package game.reef;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Starts the game in MicroEmulator in this JVM and reaches its classes through the host's class
 * loader, the only place where the game finds its files.
 */
final class Phone {
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int SOFT = -6;
   static MIDlet midlet;
   // What the game printed: the host logs it, and SoundPlayer prints what it plays.
   static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

   /**
    * Starts the MIDlet and waits for the title screen.
    */
   static void start() throws Exception {
      Logger.addAppender(event -> log.add(event.getMessage()));
      Headless.main(new String[] {"unnamed.BigKahunaReef"});
      midlet = MIDletBridge.getCurrentMIDlet();
      waitFor(() -> Integer.valueOf(30).equals(get("Navigator", "state")));
   }

   /**
    * A static field when owner is a class name of game.reef, else a field of the object owner.
    */
   static Object get(Object owner, String name) throws Exception {
      return field(owner, name).get(owner instanceof String ? null : owner);
   }

   static void set(Object owner, String name, Object value) throws Exception {
      field(owner, name).set(owner instanceof String ? null : owner, value);
   }

   private static Field field(Object owner, String name) throws Exception {
      Class<?> type = owner instanceof String ? type((String)owner) : owner.getClass();
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   static Object call(String type, String name, Object... args) throws Exception {
      for (Method method : type(type).getDeclaredMethods()) {
         if (method.getName().equals(name)) {
            method.setAccessible(true);
            return method.invoke(null, args);
         }
      }

      throw new NoSuchMethodException(name);
   }

   private static Class<?> type(String name) throws ClassNotFoundException {
      return midlet.getClass().getClassLoader().loadClass("game.reef." + name);
   }

   static String text(int entry) throws Exception {
      return (String)call("BitmapFont", "toText", call("BitmapFont", "getEntry", entry));
   }

   /**
    * Presses each key through the host and waits until the game's loop has run past it or ended.
    */
   static void press(int... keys) throws Exception {
      for (int key : keys) {
         MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
         int frame = (Integer)get("GameCanvas", "frameCount");
         waitFor(() -> (Integer)get("GameCanvas", "frameCount") > frame + 2 || MIDletBridge.getCurrentMIDlet() != midlet);
      }
   }

   /**
    * Waits for the menu, moves the highlight to the item whose label is text entry item and
    * chooses it.
    */
   static void choose(int item) throws Exception {
      waitFor(() -> Byte.valueOf((byte)1).equals(get("GameCanvas", "mode")) && get("GameCanvas", "menu") != null);
      Object menu = get("GameCanvas", "menu");
      int[] items = (int[])get(menu, "items");
      while (items[(Integer)get(menu, "selected")] != item) {
         press(DOWN);
      }

      press(FIRE);
   }

   static void waitFor(Callable<Boolean> condition) throws Exception {
      for (long end = System.currentTimeMillis() + 10000L; !condition.call(); Thread.sleep(20L)) {
         if (System.currentTimeMillis() > end) {
            fail("the game did not get there in 10 s");
         }
      }
   }
}
