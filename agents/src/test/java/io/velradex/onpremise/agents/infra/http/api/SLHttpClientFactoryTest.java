package io.velradex.onpremise.agents.infra.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.client.SLCustomHttpClient;

import org.junit.After;
import org.junit.Test;

public class SLHttpClientFactoryTest {

    @After
    public void clearProperties() {
        System.clearProperty("sl.useCustomClient");
    }

    @Test
    public void proxySetting_parsed_authorizedProxyAlwaysTakesTheApacheClient() {
        ProxyInfo authorized = new ProxyInfo("http://user:secret@proxy.local:3128");
        assertTrue(authorized.isAuthorized());
        assertEquals("proxy.local", authorized.getHost());
        assertEquals(3128, authorized.getPort());
        assertEquals("secret", authorized.getPassword());
        assertFalse(authorized.toString().contains("secret"));
        ProxyInfo plain = new ProxyInfo("proxy.local");
        assertFalse(plain.isAuthorized());
        assertEquals(80, plain.getPort());
        assertTrue(new ProxyInfo("").isEmpty());

        assertTrue(SLHttpClientFactory.getDefaultHttpClient("t", plain) instanceof SLApacheHttpClient);
        System.setProperty("sl.useCustomClient", "true");
        assertTrue(SLHttpClientFactory.getDefaultHttpClient("t", plain) instanceof SLCustomHttpClient);
        assertTrue(SLHttpClientFactory.getDefaultHttpClient("t", authorized) instanceof SLApacheHttpClient);
    }
}
