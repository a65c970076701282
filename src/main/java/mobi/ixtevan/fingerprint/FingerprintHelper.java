/*
 * Creates an AES key in the Android keystore for encryption and decryption with CBC and PKCS7
 * padding, optionally bound to user authentication; before API 23 it does nothing.
 */
package mobi.ixtevan.fingerprint;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;

/**
 * Creates the AES key, named keyName in the AndroidKeyStore, that a fingerprint unlocks (API 23+).
 */
public final class FingerprintHelper {
  public static void initialize(String keyName, boolean userAuthRequired) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    try {
      KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
      generator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
          .setUserAuthenticationRequired(userAuthRequired)
          .build());
      generator.generateKey();
    } catch (GeneralSecurityException e) {
      // A failure is only logged, so callers get no sign that the key is missing.
      e.printStackTrace();
    }
  }
}
