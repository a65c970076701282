/*
 * Keeps short string values encrypted under an RSA key pair in the Android keystore, and stores
 * the base64 ciphertext in its own preferences. initialize must run first, or getInstance returns
 * null. setValue creates the key pair on the first write, and getValue decrypts with its private
 * key. Both run synchronously and call the callback before returning, even after a failure.
 */
package mobi.ixtevan.keystore;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import mobi.ixtevan.storage.Prefs;

/**
 * Values encrypted with an RSA key pair of the AndroidKeyStore (API 18+), whose self-signed
 * certificate names the company, organization and country. The encrypted values are kept in
 * Prefs under their keys.
 */
public final class KeystoreHelper {
  /**
   * The alias of the one key pair that all values share.
   */
  private static final String ALIAS = KeystoreHelper.class.getName();
  private static KeystoreHelper instance;
  private final String subject;
  private final boolean userAuthRequired;

  private KeystoreHelper(String subject, boolean userAuthRequired) {
    this.subject = subject;
    this.userAuthRequired = userAuthRequired;
  }

  public static void initialize(String companyName, String organization, String country, boolean userAuthRequired) {
    instance = new KeystoreHelper("CN=" + companyName + ", O=" + organization + ", C=" + country, userAuthRequired);
  }

  public static KeystoreHelper getInstance() {
    return instance;
  }

  /**
   * Returns null when nothing is stored under key or it cannot be decrypted.
   */
  public String getValue(Context context, String key, KeystoreCallback callback) {
    String value = null;
    // Values live in the preferences named after this class, the same store in which
    // MigrationHelper moves session entries.
    String stored = Prefs.getPreferences(KeystoreHelper.class).getString(key, null);
    if (stored != null) {
      try {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyStore().getKey(ALIAS, null));
        // NO_WRAP matches how setValue encodes, and UTF-8 reverses its byte conversion. A missing
        // key or undecodable text ends in the catch and leaves null.
        value = new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Runs on every path, after the result is known.
    callback.onComplete();
    return value;
  }

  /**
   * A null value removes the key.
   */
  public void setValue(Context context, String key, String value, KeystoreCallback callback) {
    try {
      String stored = null;
      if (value != null) {
        KeyStore keyStore = keyStore();
        // The pair is created on the first non-null write only; reads before that find no key and
        // return null.
        if (!keyStore.containsAlias(ALIAS)) {
          generateKey(context);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(ALIAS).getPublicKey());
        // RSA with PKCS1 padding encrypts a single block, so a value longer than the key allows
        // throws here. The catch then leaves the earlier stored value unchanged.
        stored = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
      }
      Prefs.getPreferences(KeystoreHelper.class).edit().putString(key, stored).apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
    callback.onComplete();
  }

  private static KeyStore keyStore() throws Exception {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // An Android keystore must be loaded, with null, before its aliases can be read.
    keyStore.load(null);
    return keyStore;
  }

  @SuppressWarnings("deprecation")
  private void generateKey(Context context) throws Exception {
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    // The self-signed certificate is valid from now for 30 years, with serial number 1.
    end.add(Calendar.YEAR, 30);
    KeyPairGeneratorSpec.Builder spec = new KeyPairGeneratorSpec.Builder(context)
        .setAlias(ALIAS)
        .setSubject(new X500Principal(subject))
        .setSerialNumber(BigInteger.ONE)
        .setStartDate(start.getTime())
        .setEndDate(end.getTime());
    // Before API 23 the closest to user authentication: the key needs the secure lock screen.
    if (userAuthRequired) {
      spec.setEncryptionRequired();
    }
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
    generator.initialize(spec.build());
    generator.generateKeyPair();
  }
}
