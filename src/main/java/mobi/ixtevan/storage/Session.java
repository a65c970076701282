package mobi.ixtevan.storage;

/**
 * Read options for Prefs.getInstance(): each gives the FileStorage a value is read with.
 */
public class Session {
  public static class CacheKeys {
    public static FileStorage defaultKey() {
      return StringFileStorage.create();
    }

    public static FileStorage userType() {
      return SerializableFileStorage.create();
    }

    public static FileStorage getDefault() {
      return SerializableFileStorage.create();
    }

    public static FileStorage get() {
      return SerializableFileStorage.create();
    }

    public static FileStorage userCacheKey() {
      return SerializableFileStorage.create();
    }
  }
}
