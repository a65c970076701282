/*
 * Told once a KeystoreHelper read or write finishes, whether it succeeded or not.
 */
package mobi.ixtevan.keystore;

public interface KeystoreCallback {
  void onComplete();
}
