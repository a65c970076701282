/*
 * Static helpers for checking connectivity and reading the app's own package information.
 */
package mobi.ixtevan.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AppUtils {
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // False when there is no active network, and also when one exists but is not connected.
    return info != null && info.isConnected();
  }

  /**
   * Returns null if the package is not found.
   */
  public static PackageInfo getPackageInfo(Context context) {
    try {
      // Flags 0 asks only for the basic package info, without any optional sections.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
