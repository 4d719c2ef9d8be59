/*
 * Checks three rules of the agent core, each in its own JUnit test. A configuration without the
 * required values fails validation, while a complete one passes with a single wildcard warning.
 * UrlBuilder joins a host, path parts and query parameters into one URL. Adding a test header to a
 * RabbitMQ publish keeps the headers already set.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.UrlBuilder;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.java.agent.core.coloring.outgoing.RabbitMQBasicPublishRequest;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.ValidationResult;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the older core's jobs rest on: configuration validation, URL building, the headers of a
 * colored RabbitMQ publish.
 */
public class RulesTest {

    /**
     * Builds a three-part token joined by dots: a URL-safe Base64 header without padding, the
     * given claims encoded the same way, and a fixed last segment.
     */
    static String token(String claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"RS512\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    /** Stands for RabbitMQ's BasicProperties, whose private 'headers' field the request rewrites. */
    static class PublishProperties {
        /**
         * A singletonMap cannot be changed in place, so the header assertions below can pass only
         * if setHeader writes a new map into this field that still holds 'retries'.
         */
        private Map<String, Object> headers = Collections.<String, Object>singletonMap("retries", 3);
    }

    @Test
    public void configurationValidation() {
        // No file by this name exists, so the data loaded here lacks required values and
        // validation finds four errors.
        ConfigurationManager manager = new ConfigurationManager("no-such-velradex.json", true, ErrorsManager.getInstance(), new ArgumentFileResolver(), null);
        manager.init();
        ConfigurationData missing = manager.getOrLoadConfiguration();
        ValidationResult invalid = manager.validateConfiguration(missing);
        assertFalse(invalid.isValid());
        // server, appName, customerId and includes
        assertEquals(4, invalid.getErrors().size());

        ConfigurationData complete = new ConfigurationData();
        complete.setServer("http://127.0.0.1:1/api");
        complete.setAppName("shop");
        complete.setCustomerId("acme");
        complete.setEnvironmentName("qa");
        // 'com.acme' has no wildcard, and the one warning expected below mentions 'wildcard'.
        complete.setIncludes("com.acme");
        ValidationResult valid = manager.validateConfiguration(complete);
        assertTrue(valid.isValid());
        assertEquals(1, valid.getWarnings().size());
        assertTrue(valid.getWarnings().get(0).contains("wildcard"));
    }

    @Test
    public void urlBuilding() throws Exception {
        assertEquals("http://127.0.0.1:8090/api/v3/testExecution?customerId=acme",
                new UrlBuilder().withHost("127.0.0.1:8090/api/").withPath("v3", "testExecution").withQueryParam("customerId", "acme").toString());
        // A host that already names https keeps it, and a host without a trailing slash still gets
        // exactly one slash before the path.
        assertEquals("https://host/api/v1/externalreport",
                new UrlBuilder().withHost("https://host/api").withPath("v1", "externalreport").toString());
    }

    @Test
    public void rabbitMQColorKeepsTheOtherHeaderValues() {
        PublishProperties properties = new PublishProperties();
        // setHeader has to add the new key and leave the existing 'retries' entry as it is.
        new RabbitMQBasicPublishRequest("orders", "new", properties).setHeader("x-sl-testid", "exec-1/com.shop.CartTest.sumsThePrices");
        assertEquals(3, properties.headers.get("retries"));
        assertEquals("exec-1/com.shop.CartTest.sumsThePrices", properties.headers.get("x-sl-testid"));
    }
}
