/*
 * Accepts any certificate chain: both check methods return without throwing, so no client or
 * server chain is ever refused, and getAcceptedIssuers offers an empty array of issuers.
 */
package io.velradex.onpremise.agents.infra.http.utils;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Trusts every certificate: used only when sl.ignoreCertificateErrors is set. */
public class NoOpTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
