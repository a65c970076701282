/*
 * Every method needs the context that init stores, so init must run first. SharedPreferences come
 * per class name, and the singleton stores each object in a file named by the base64 of its key.
 */
package mobi.ixtevan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.Serializable;

/**
 * The one preferences store: SharedPreferences per class name, and from getInstance() an object
 * store that keeps each Serializable value in its own file under the app's files dir. Each read
 * names the FileStorage the value is read with.
 */
public class Prefs {
  private static final Prefs instance = new Prefs();
  /**
   * The application context, kept so that no activity is held.
   */
  private static Context context;

  public static void init(Context ctx) {
    context = ctx.getApplicationContext();
  }

  public static SharedPreferences getPreferences(Class<?> cls) {
    return context.getSharedPreferences(cls.getName(), Context.MODE_PRIVATE);
  }

  public static Prefs getInstance() {
    return instance;
  }

  /**
   * Returns null when nothing is stored under key.
   */
  public Object getObject(String key, FileStorage storage) {
    File f = file(key);
    return f.exists() ? storage.read(f) : null;
  }

  public String getString(String key, FileStorage storage) {
    return (String) getObject(key, storage);
  }

  /**
   * A null value removes the key.
   */
  public void put(String key, Serializable value) {
    if (value == null) {
      // Deleting a missing file does nothing, so removing an absent key has no effect.
      file(key).delete();
    } else {
      SerializableFileStorage.create().write(file(key), value);
    }
  }

  /**
   * Wipes every stored value: the objects and each class's SharedPreferences.
   */
  public void clear() {
    for (File f : dir().listFiles()) {
      f.delete();
    }
    // SharedPreferences files sit in shared_prefs beside the files dir, and each file name without
    // .xml is the name to clear. A null result from list, when the folder is missing, counts as
    // empty.
    String[] names = new File(context.getFilesDir().getParentFile(), "shared_prefs").list();
    for (String name : names == null ? new String[0] : names) {
      context.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
    }
  }

  private static File dir() {
    File dir = new File(context.getFilesDir(), "prefs");
    dir.mkdirs();
    return dir;
  }

  private static File file(String key) {
    // URL-safe base64 keeps slashes out of the name, so any key gives one flat file. The key bytes
    // use the platform charset.
    return new File(dir(), Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
  }
}
