/*
 * Feeds a fixed ConfigurationResponse into RemoteConfigurationHandler by overriding
 * getRemoteConfiguration. execute then applies it to an IOtelRemoteConfiguration without any
 * request. The test checks the enabled flag on that object and the properties
 * OtelConfigurationUtils derives from it.
 */
package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.commons.configuration.RemoteConfigurationHandler;
import io.velradex.onpremise.agents.commons.configuration.service.proxy.ConfigurationResponse;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The bootstrapper turns OpenTelemetry on from the server's agent configuration: the answer's body
 * carries the settings under "otelConfiguration", and they reach the sl.otel.* properties.
 */
public class OtelRemoteConfigurationTest {

    @Test
    public void turnsOpenTelemetryOnFromTheRemoteConfiguration() {
        // The server URL points at port 1, but no request goes there because the handler below is
        // given its answer directly.
        IOtelRemoteConfiguration configuration = new IOtelRemoteConfiguration("shop", "main", null, "http://127.0.0.1:1/api", "token");
        assertFalse(configuration.getEnabled());

        ConfigurationResponse answer = JsonObjectMapper.toObject(
                "{\"otelConfiguration\": {\"enabled\": true, \"exporterType\": \"LOGGING\"}}", ConfigurationResponse.class);
        new RemoteConfigurationHandler<IOtelRemoteConfiguration>(configuration) {
            @Override
            protected ConfigurationResponse getRemoteConfiguration() {
                return answer;
            }
        }.execute();

        assertTrue(configuration.getEnabled());
        // The properties are built after execute, so they reflect the values taken from the
        // answer: "true" and "LOGGING".
        Properties properties = OtelConfigurationUtils.otelConfigurationToProperties(configuration);
        assertEquals("true", properties.getProperty(OtelConfigurationUtils.ENABLED));
        assertEquals("LOGGING", properties.getProperty(OtelConfigurationUtils.EXPORTER_TYPE));
    }
}
