/*
 * Builds a pooled connection manager that presents a client certificate from a keystore for mutual
 * TLS, driven by sl.* system properties. createClientConnectionManager checks the enable flag,
 * then reads the keystore path, passwords and alias and validates them. It then builds an
 * SSLContext and wraps it in a registry-backed pool. Each failure along the way is logged and
 * turns into a null result rather than an exception, leaving the caller with a null connection
 * manager.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import io.velradex.dependencies.org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.io.HttpClientConnectionManager;
import io.velradex.dependencies.org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import io.velradex.dependencies.org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import io.velradex.dependencies.org.apache.hc.core5.http.config.Registry;
import io.velradex.dependencies.org.apache.hc.core5.http.config.RegistryBuilder;
import io.velradex.dependencies.org.apache.hc.core5.ssl.SSLContextBuilder;
import io.velradex.dependencies.org.slf4j.Logger;

public class MtlsHttpClientConnectionManagerFactory {

    private static final Logger LOG = LogFactory.getLogger(MtlsHttpClientConnectionManagerFactory.class);

    /**
     * Package-private entry point; returns null when mTLS is off, a required parameter is missing,
     * the keystore file is absent or the SSL context cannot be built.
     */
    static HttpClientConnectionManager createClientConnectionManager() {

        // Treated as disabled when the property is absent.
        if (!SystemPropertiesHelper.getBoolProperty("sl.mTlsEnabled", false)) {
            LOG.debug("mTLS is disabled. To enable set the '-Dsl.mTlsEnabled=true' system property");
            return null;
        }

        LOG.debug("SSL: Trying to configure mTLS");
        String keystoreLocation = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystore");
        String keystorePassword = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystorePassword");
        // Optional: unlike the other three it is not validated, and a null value falls back to the
        // keystore password.
        String keystoreKeyPassword = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystoreKeyPassword");
        String keyAlias = SystemPropertiesHelper.getStrProperty("sl.mTlsKeystoreKeyAlias");

        if (invalidParametersPassed(keystoreLocation, keystorePassword, keyAlias))
            return null;

        SSLContext sslContext = createSslContext(keystoreLocation, keystorePassword, keystoreKeyPassword, keyAlias);
        // A null context means creation failed and was already logged.
        if (sslContext != null) {
            return createClientConnectionManager(sslContext);
        }

        return null;
    }

    private static boolean invalidParametersPassed(String keystoreLocation, String keystorePassword, String keyAlias) {

        // Empty strings count as missing, the same as null.
        if (StringUtils.isNullOrEmpty(keystoreLocation) || StringUtils.isNullOrEmpty(keystorePassword) || StringUtils.isNullOrEmpty(keyAlias)) {
            LOG.warn("mTLS disabled. One of the mTLS parameters: {}, {} or {} is not set.", "sl.mTlsKeystore", "sl.mTlsKeystorePassword", "sl.mTlsKeystoreKeyAlias");
            return true;
        }

        File keystoreFile = new File(keystoreLocation);
        // Only existence is checked here; a file that cannot be read passes and is only caught
        // when the keystore is loaded.
        if (!keystoreFile.exists()) {
            LOG.warn("mTLS disabled. Keystore file: {} does not exist", keystoreLocation);
            return true;
        }

        return false;
    }

    private static HttpClientConnectionManager createClientConnectionManager(SSLContext sslContext) {
        // HTTPS connections present the client key and check the server hostname with the default
        // verifier.
        ConnectionSocketFactory clientConnectionManager = new SSLConnectionSocketFactory(sslContext, new DefaultHostnameVerifier());
        // Plain http stays registered, so non-TLS URLs still go through the same pool, without a
        // client certificate.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", clientConnectionManager)
                .register("http", new PlainConnectionSocketFactory())
                .build();

        return new PoolingHttpClientConnectionManager(socketFactoryRegistry);
    }

    /**
     * Catches the checked failures and returns null instead, choosing the log message by exception
     * type.
     */
    private static SSLContext createSslContext(String keystoreLocation, String keystorePassword, String keyPassword, String keyAlias) {
        SSLContext sslContext = null;
        try {
            LOG.debug("Reading HTTP client certificate from {} and alias {}", keystoreLocation, keyAlias);
            // Only a null key password falls back to the keystore password; an empty one is used
            // as is. The alias strategy always returns the configured alias, whatever aliases the
            // keystore holds.
            sslContext =
                    SSLContextBuilder.create()
                             .loadKeyMaterial(new File (keystoreLocation), keystorePassword.toCharArray(), (keyPassword != null ? keyPassword : keystorePassword).toCharArray(),
                                     (aliases, sslParameters) -> keyAlias)
                             .setProtocol("TLS").build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | CertificateException e) {
            LOG.error("Can not create mTLS ssl Context", e);
        } catch (UnrecoverableKeyException e) {
            LOG.error("Possible INCORRECT PRIVATE KEY password. Can NOT read the key from keystore.", e);
        } catch (IOException e) {
            // A wrong keystore password surfaces as an IOException when the keystore is loaded,
            // which is why both causes are named.
            LOG.error("Can not create mTLS ssl Context due to IOException or INCORRECT KEYSTORE PASSWORD.", e);
        }

        return sslContext;
    }
}
