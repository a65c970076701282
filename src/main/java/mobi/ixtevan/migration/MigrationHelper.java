/*
 * Loads migration data bundled as an asset and moves stored values from one server host to
 * another.
 */
package mobi.ixtevan.migration;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import mobi.ixtevan.framework.DeviceIdentity;
import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.keystore.KeystoreHelper;
import mobi.ixtevan.storage.Prefs;

public final class MigrationHelper {
  /**
   * Returns null when the asset is missing or is not a JSON object.
   */
  public static SafeJsonObject loadMigrations(Context context, String assetName) {
    try (InputStream in = context.getAssets().open(assetName)) {
      // The \A delimiter reads the whole stream as one token. An empty asset throws there and also
      // ends as null.
      return new SafeJsonObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Moves the values stored per host (device id and session, also in the keystore) from the old
   * host to the new one.
   */
  public static void migrateUrl(URL from, URL to) {
    // Only the host counts, so a change of path or port alone moves nothing.
    move(Prefs.getPreferences(DeviceIdentity.class), "deviceid-", from.getHost(), to.getHost());
    move(Prefs.getPreferences(UserSession.class), "session-", from.getHost(), to.getHost());
    move(Prefs.getPreferences(KeystoreHelper.class), "session-", from.getHost(), to.getHost());
  }

  private static void move(SharedPreferences prefs, String prefix, String from, String to) {
    String value = prefs.getString(prefix + from, null);
    // Keys with no stored string are left alone. The removal and the new key are committed
    // together and synchronously.
    if (value != null) {
      prefs.edit().remove(prefix + from).putString(prefix + to, value).commit();
    }
  }
}
