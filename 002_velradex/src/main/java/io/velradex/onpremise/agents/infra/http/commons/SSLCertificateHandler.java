package io.velradex.onpremise.agents.infra.http.commons;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.http.utils.NoOpTrustManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/**
 * Set SSLContext so invalid SSL certificates will be ignored.
 * Using this option is NOT RECOMMENDED and should be used ONLY in case of
 * self-signed certificate or in case of scenarios that SSL handshake is not
 * working, and it is ok to skip this validation
 */
public final class SSLCertificateHandler {

    /**
     * Set once, after the first attempt, and never reset, so the JVM-wide defaults are changed at
     * most one time.
     */
    private static boolean alreadyIgnored = false;
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger("SSLCertificateHandler");
    private static SSLContext sslContext;

    /**
     * Create SSLCOntext and set it as default SSL Context, that will ignore Invalid SSL certificated
     *
     * @return new created SSLContext, <br/>or the same instance if it was already changed, <br/>or NULL if -Dsl.ignoreCertificateErrors is not set to true
     */
    public static SSLContext ignoreCertificateErrorsIfNeeded() {
        // When the property is not true, sslContext stays null and null is returned.
        if (!alreadyIgnored && shouldIgnoreCertificateErrors()) {
            try {
                configureAlwaysTrustManager();
                // The hostname verifier replaces the JVM-wide default for later HttpsURLConnection
                // instances, not only those of this class.
                HttpsURLConnection.setDefaultHostnameVerifier(getAnyHostTrsutedVerifier());
                CONSOLE_LOG.info("SSLContext is configured to ignore SSL certificate errors.");
            } catch (Throwable e) {
                String error = "Failed configure to ignore SSL certificate errors";
                CONSOLE_LOG.error("{}. Error", error, e);
                throw new RuntimeException(error);
            } finally {
                // The flag is set even when configuration throws, so later calls return without
                // retrying.
                alreadyIgnored = true;
            }
            return sslContext;
        }
        return sslContext;
    }

    public static HostnameVerifier getAnyHostTrsutedVerifier() {
        HostnameVerifier anyHostTrusted = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Every hostname is accepted, whatever the session.
                return true;
            }
        };
        return anyHostTrusted;
    }

    /**
     * configure TrustManager for the new SSL context so it trusts ANY certificate
     *
     * @return the new SSLContext
     * @throws GeneralSecurityException in case of security Error
     */
    private static SSLContext configureAlwaysTrustManager() throws GeneralSecurityException {

        // Create a trust manager that does not validate certificate chains
        // The default TrustManager configures the SSLContext to verify certificates
        // with a trusted certificate authority (CA).
        TrustManager[] noOpTrustManager = new TrustManager[]{new NoOpTrustManager()};

        // add the trust manager to the SSL context
        sslContext = SSLContext.getInstance("SSL");
        // A null key manager means no client certificate is presented, and the no-op trust manager
        // accepts any server chain.
        sslContext.init(null, noOpTrustManager, new SecureRandom());

        // set to default socket factory
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        return sslContext;
    }


    private static boolean shouldIgnoreCertificateErrors() {
        // True only when the system property equals "true", ignoring case. A missing property
        // counts as false.
        return Boolean.getBoolean("sl.ignoreCertificateErrors");
    }
}
