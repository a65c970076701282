package mobi.ixtevan.storage.options;

import mobi.ixtevan.storage.FileStorage;
import mobi.ixtevan.storage.SerializableFileStorage;

/**
 * Read option for Prefs.getInstance(): the FileStorage a value is read with.
 */
public class StorageOptions {
  public static FileStorage defaults() {
    return SerializableFileStorage.create();
  }
}
