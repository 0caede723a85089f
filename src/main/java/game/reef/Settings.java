/*
 * Keeps the settings in memory and mirrors them in record 1 of the "settings" record store: every
 * getter and setter first calls load, which reads the record once per run, and every setter writes
 * the whole record back with save.
 */
package game.reef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's settings in one RMS record: language, options (bit n is option n; option 1 is
 * sound, on by default) and the last level completed. Each change is saved at once.
 */
public final class Settings {
   private static final String STORE = "settings";
   private static byte language = 1;
   private static int options = 1 << 1;
   private static boolean levelStored = false;
   private static int level;
   private static boolean loaded = false;

   private static void load() {
      if (loaded) {
         return;
      }

      // Set before the read so a failing or empty store is not read again; the defaults above then
      // stay.
      loaded = true;
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if (store.getNumRecords() > 0) {
            // The field order here must match save: byte language, int options, boolean
            // levelStored, int level.
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            language = stream.readByte();
            options = stream.readInt();
            levelStored = stream.readBoolean();
            level = stream.readInt();
         }

         store.closeRecordStore();
      } catch (Exception ignored) {
      }
   }

   private static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(bytes);
         stream.writeByte(language);
         stream.writeInt(options);
         stream.writeBoolean(levelStored);
         stream.writeInt(level);
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         // The first record added gets ID 1, which later saves and load address.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception ignored) {
      }
   }

   public static byte getLanguage() {
      load();
      return language;
   }

   public static void setLanguage(byte code) {
      load();
      language = code;
      save();
   }

   public static boolean isOptionOn(int option) {
      load();
      return (options & 1 << option) != 0;
   }

   public static void setOption(int option, boolean on) {
      load();
      // With options 2 (sound on), setOption(1, false) gives 2 & ~2 = 0.
      options = on ? options | 1 << option : options & ~(1 << option);
      save();
   }

   /**
    * Answers fallback while no level has been stored.
    */
   public static int getLevel(int fallback) {
      load();
      // levelStored tells a saved level 0 apart from no saved level.
      return levelStored ? level : fallback;
   }

   public static void setLevel(int completed) {
      load();
      level = completed;
      levelStored = true;
      save();
   }
}
