package io.velradex.onpremise.agents.otel;

import java.net.URI;
import java.util.Properties;

/**
 * The OpenTelemetry settings as the sl.otel.* system properties that the test listener reads, and
 * the default export endpoint.
 */
public class OtelConfigurationUtils {

    public static final String ENABLED = "sl.otel.enabled";
    public static final String LOAD_EMBEDDED_AGENT = "sl.otel.loadEmbeddedAgent";
    public static final String ENDPOINT = "sl.otel.endpoint";
    public static final String EXPORTER_TYPE = "sl.otel.exporterType";
    public static final String AUTH_KEY = "sl.otel.authKey";

    /**
     * The remote configuration's values that are set, under their sl.otel.* names.
     */
    public static Properties otelConfigurationToProperties(IOtelRemoteConfiguration configuration) {
        Properties properties = new Properties();
        // enabled defaults to false, so sl.otel.enabled is written unless the server sent an
        // explicit null.
        putIfSet(properties, ENABLED, configuration.getEnabled());
        putIfSet(properties, LOAD_EMBEDDED_AGENT, configuration.getLoadEmbeddedAgent());
        putIfSet(properties, ENDPOINT, configuration.getEndpoint());
        putIfSet(properties, EXPORTER_TYPE, configuration.getExporterType());
        // Unlike createPropConverters, this includes the auth key.
        putIfSet(properties, AUTH_KEY, configuration.getAuthKey());
        return properties;
    }

    private static void putIfSet(Properties properties, String name, Object value) {
        if (value != null) {
            properties.setProperty(name, value.toString());
        }
    }

    /**
     * The server's scheme, host and port: "https://acme.velradex.io/api" gives
     * "https://acme.velradex.io". Null for no server.
     */
    public static String getOtelEndpointByServer(String server) {
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        URI uri = URI.create(server.trim());
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }
}
