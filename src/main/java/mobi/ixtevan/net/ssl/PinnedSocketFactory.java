/*
 * An HTTPS socket factory that adds a public key pin check to the usual certificate checks. The
 * trust store validates the chain during the handshake. The hostname verifier then matches the
 * host and looks for a pinned key anywhere in the peer's chain, failing the connection otherwise.
 */
package mobi.ixtevan.net.ssl;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * HTTPS sockets that accept a server only when its certificate names the host and one certificate
 * of its chain carries one of the pinned public keys (base64 of the encoded key). The chain itself
 * is checked against trustStore, the platform's certificate authorities when it is null.
 */
public class PinnedSocketFactory extends SSLSocketFactory {
    public PinnedSocketFactory(final ArrayList<String> pinnedKeys, KeyStore trustStore) throws GeneralSecurityException {
        super(trustStore);
        setHostnameVerifier(new X509HostnameVerifier() {
            @Override
            public void verify(String host, SSLSocket ssl) throws IOException {
                // The host name is checked first, so a wrong host fails before any key comparison.
                BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
                check(ssl.getSession().getPeerCertificates());
            }

            @Override
            public void verify(String host, X509Certificate cert) throws SSLException {
                check(new Certificate[]{cert});
            }

            @Override
            public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                // Only names are given here and no certificate, so this path always rejects.
                throw new SSLPeerUnverifiedException("No public key to check");
            }

            @Override
            public boolean verify(String host, SSLSession session) {
                try {
                    check(session.getPeerCertificates());
                    return true;
                } catch (SSLException e) {
                    // A missing pin becomes false instead of an exception, since this interface
                    // method returns a boolean.
                    return false;
                }
            }

            private void check(Certificate[] chain) throws SSLException {
                for (Certificate cert : chain) {
                    // A match on any certificate, leaf or authority, is enough. Keys are compared
                    // as base64 without line breaks, so the pinnedKeys entries must use that form
                    // too.
                    if (pinnedKeys.contains(Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP)))
                        return;
                }
                throw new SSLPeerUnverifiedException("No pinned public key");
            }
        });
    }
}
