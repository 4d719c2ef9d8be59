/*
 * Builds an SSLContext once per process, driven by two boolean system properties, and installs its
 * socket factory as the default for HttpsURLConnection. createCustomSSLContext first checks the
 * properties. It then calls initSSLContext, which picks the provider and initializes the context
 * with the trust managers from createCustomTrustManager. When certificate errors are to be
 * ignored, initSSLContext also installs a hostname verifier that accepts any host. The volatile
 * flag records that setup was attempted, and the static context field is the shared result handed
 * back to every caller.
 */
package io.velradex.onpremise.agents.infra.http.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/** 
 *  
 * SSLCertificateHandler offers a way to ignore SSL certificate handling while sending HTTPS packets
 */

public final class SSLCertificateHandler {
	private static final Logger CONSOLE_LOG = LogFactory.getLogger(SSLCertificateHandler.class);
	private static final String SSL = "SSL";
	private static final String SunJSSE = "SunJSSE";
	private static volatile boolean sslInitVisited = false;
	private static SSLContext sslContext;

	public static SSLContext createCustomSSLContext() {
		if (sslInitVisited || ! shouldCreateCustomSSLContext()) {
		return sslContext;
		}

		try {
			initSSLContext();
		} catch (Throwable e) {
			String error = "Failed configure to ignore SSL certificate errors";
			CONSOLE_LOG.error("{}. Error", error, e);
			throw new RuntimeException(error);
		} finally {
			// This is set even when setup throws, so a failed setup is never retried and later
			// calls just return the stored field.
			sslInitVisited = true;
		}

		return sslContext;
	}

	public static HostnameVerifier getAnyHostTrustedVerifier() {
		HostnameVerifier anyHostTrusted = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		return anyHostTrusted;
	}

	private static void initSSLContext() throws Exception {
		if (shouldUseSunJSSEProvider()) {
			sslContext = SSLContext.getInstance(SSL, SunJSSE);
			CONSOLE_LOG.info("Sun JSSE provider is configured.");
		} else {
			sslContext = SSLContext.getInstance(SSL);
		}

		sslContext.init(null, createCustomTrustManager(), new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		if (shouldIgnoreCertificateErrors()) {
			HttpsURLConnection.setDefaultHostnameVerifier(getAnyHostTrustedVerifier());
			CONSOLE_LOG.info("SSLContext is configured to ignore SSL certificate errors.");
		}
	}

	private static TrustManager[] createCustomTrustManager() {
		if (shouldIgnoreCertificateErrors()) {
			return new TrustManager[] { new NoOpTrustManager() };
		} else {
			// A null array makes SSLContext.init fall back to the platform's default trust
			// managers.
			return null;
		}
	}

	private static boolean shouldCreateCustomSSLContext() {
		return shouldIgnoreCertificateErrors()|| shouldUseSunJSSEProvider();
	}

	public static boolean shouldIgnoreCertificateErrors() {
		// Boolean.getBoolean is true only when the property is set to "true", ignoring case, so an
		// unset property means false.
		return Boolean.getBoolean("sl.ignoreCertificateErrors");
	}

	private static boolean shouldUseSunJSSEProvider() {
		return Boolean.getBoolean("sl.useSunJsseProvider");
	}

}
