package mobi.ixtevan.storage;

/**
 * Read option for Prefs.getInstance(): the FileStorage a value is read with.
 */
public class StorageMode {
  public static class Factory {
    public static FileStorage create() {
      return SerializableFileStorage.create();
    }
  }
}
