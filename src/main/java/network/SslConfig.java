/*
 * Builds a TLS socket factory backed by the platform's default trust store and exposes it together
 * with the X509TrustManager it uses. An HTTP client given a custom socket factory needs both parts
 * of this pair.
 */
package network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS socket factory and the X509TrustManager it uses, both from the platform's default trust.
 */
public final class SslConfig {

    public final SSLSocketFactory sslSocketFactory;

    public final X509TrustManager trustManager;

    public SslConfig() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // Only the first X509TrustManager is taken; any later ones are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager");
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{found}, null);
            this.trustManager = found;
            this.sslSocketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Checked security errors become unchecked, so constructing an SslConfig throws
            // IllegalStateException instead of declaring them.
            throw new IllegalStateException(e);
        }
    }
}
