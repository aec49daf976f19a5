/*
 * An Apache HttpClient SSL socket factory that makes its sockets from its own TLS SSLContext
 * rather than from the parent's. That context's trust manager passes server chain checks to the
 * platform's default trust manager, does nothing in checkClientTrusted, and returns null from
 * getAcceptedIssuers. The given truststore only goes to the superclass constructor, while both
 * createSocket overrides use sslContext. Hostname verification is still done by the parent, using
 * the verifier the caller sets.
 */
package com.zaltedex.express.smc.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Field initialisers run after super() and before the constructor body, and a failure here
     * surfaces as the constructor's NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Server certificates are checked by the platform's default trust manager.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the system's default CA certificates.
        factory.init((KeyStore) null);
        // Takes the first manager and casts it to X509TrustManager; the cast throws if that
        // manager is of another type.
        final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];

        TrustManager tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain,String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain,String authType) throws CertificateException {
                // Throws CertificateException when the chain does not lead to a CA the platform
                // trusts.
                defaultTrustManager.checkServerTrusted(chain, authType);
            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        // Null key managers mean no client certificate is offered; a null random uses the default
        // source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

}
