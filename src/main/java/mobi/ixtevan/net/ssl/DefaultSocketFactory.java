/*
 * An HTTPS socket factory that passes a null trust store to the Apache factory, leaving
 * certificate checks to the platform defaults.
 */
package mobi.ixtevan.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS sockets that trust the platform's certificate authorities.
 */
public class DefaultSocketFactory extends SSLSocketFactory {
    public DefaultSocketFactory() throws GeneralSecurityException {
        super((KeyStore) null);
    }
}
