package mobi.ixtevan.prefs;

import mobi.ixtevan.storage.FileStorage;
import mobi.ixtevan.storage.SerializableFileStorage;

/**
 * Read option for Prefs.getInstance(): the FileStorage a value is read with.
 */
public class Serializers {
  public static class ObjectSerializer {
    public static FileStorage create() {
      return SerializableFileStorage.create();
    }
  }
}
