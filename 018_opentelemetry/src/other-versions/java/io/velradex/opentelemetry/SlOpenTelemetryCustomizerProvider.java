/*
 * Hooks the agent's settings into OpenTelemetry SDK autoconfiguration, which finds the class
 * through the service registration created by AutoService. customize fetches the agent manager and
 * stores its OpenTelemetry settings in a static field. It wires the code coverage context provider
 * and registers three customizers: one adds a batch span processor for the chosen exporter plus a
 * TopLevelSpanProcessor, one supplies the otel.propagators property, and one merges the agent's
 * resource attributes. The static exporter builders read that static field, so they only work
 * after customize has stored it.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.exporter.logging.LoggingSpanExporter;
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter;
import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;
import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizer;
import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizerProvider;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;
import io.opentelemetry.sdk.trace.export.SpanExporter;
import io.velradex.dependencies.com.google.auto.service.AutoService;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV3;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.otel.OtelClassLoaderUtils;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.opentelemetry.baggage.TopLevelSpanProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@SuppressWarnings("unused")
@AutoService(AutoConfigurationCustomizerProvider.class)
public class SlOpenTelemetryCustomizerProvider implements AutoConfigurationCustomizerProvider {

    private static final Logger LOG = LogFactory.getLogger(SlOpenTelemetryCustomizerProvider.class);

    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String X_OTLP_PROTOCOL_HEADER = "x-otlp-protocol";
    public static final String X_AGENT_INSTANCE_ID_HEADER = "x-agent-instance-id";

    /**
     * Joined in this order into the otel.propagators value by concatenateOtelPropagators.
     */
    public static final List<String> SL_REQUIRED_PROPAGATORS_LIST = Arrays.asList(
            "tracecontext",
            "baggage",
            "xray",
            "sl-cookie",
            "sl-code-coverage-context");

    /**
     * Set by customize and read by the static exporter factories; null until customize gets past
     * the AgentManager lookup.
     */
    private static OtelConfiguration configuration;

    /**
     * Get service.name from the sl.otel.service.name system property, defaulting to the agent app name
     * Get sl.agent.instance_id from AgentId
     */
    public static Attributes getResourceAttributes(TestListenerConfiguration testListenerConfiguration) {
        AttributesBuilder attributesBuilder = Attributes.builder();
        String appName = testListenerConfiguration.getAppName();
        String otelServiceName = System.getProperty("sl.otel.service.name", appName);
        attributesBuilder.put("service.name", otelServiceName);
        // The same agent id is also sent as the x-agent-instance-id header by both OTLP exporters.
        attributesBuilder.put("sl.agent.instance_id", AgentId.getAgentId());
        return attributesBuilder.build();
    }

    @Override
    public void customize(@NotNull AutoConfigurationCustomizer autoConfigurationCustomizer) {
        LOG.info("Start customization of opentelemetry agent");
        AgentManager agentManager;
        // Any Throwable, including linkage errors, ends customization here, so none of the
        // customizers below are registered.
        try {
            agentManager = AgentManager.getInstance();
        } catch (Throwable t) {
            LOG.error("Skip customize opentelemetry agent because could not get AgentManager instance", t);
            return;
        }

        TestListenerConfiguration testListenerConfiguration = agentManager.getConfigurationData();
        configuration = testListenerConfiguration.getOtelConfiguration();

        initCodeCoverageContextProvider(agentManager);

        SlOpentelemetryExporterType exporterType = SlOpentelemetryExporterType.get(configuration.getExporterType());
        // The exporter is created once here, and the customizer below captures it, so each tracer
        // provider it customizes exports through this one instance.
        SpanExporter spanExporter = getSpanExporter(exporterType);

        // Both flags are passed unchanged to TopLevelSpanProcessor.
        boolean withStartRequired = true;
        boolean withEndRequired = true;
        // The lambda runs later, when the SDK builds its tracer provider; it adds the batch
        // processor for the chosen exporter, then the TopLevelSpanProcessor.
        autoConfigurationCustomizer.addTracerProviderCustomizer((tracerProvider, config) -> {
            tracerProvider.addSpanProcessor(getSpanProcessor(spanExporter));
            tracerProvider.addSpanProcessor(new TopLevelSpanProcessor(withStartRequired, withEndRequired));
            return tracerProvider;
        });


        // Supply the required propagators as the otel.propagators property.
        Map<String, String> map = new HashMap<>();
        map.put("otel.propagators", concatenateOtelPropagators());
        // Properties from a supplier act as defaults, so an otel.propagators system property or
        // environment variable takes precedence over this value in the SDK configuration.
        autoConfigurationCustomizer.addPropertiesSupplier(() -> map);

        LOG.debug("Added span processor for {} exporter type", exporterType);

        Resource slResource = Resource.create(getResourceAttributes(testListenerConfiguration));
        // Resource.merge lets the merged-in resource win on shared keys, so the agent's
        // service.name replaces the one the SDK detected.
        autoConfigurationCustomizer.addResourceCustomizer((resource, configprops) -> resource.merge(slResource));
    }

    private String concatenateOtelPropagators() {
        List<String> propagators = new LinkedList<>(SL_REQUIRED_PROPAGATORS_LIST);
        String otelPropagatorsSystemPropertyValue = System.getProperty("otel.propagators");
        // The system property is only logged and never added to the list.
        if (StringUtils.isNotEmpty(otelPropagatorsSystemPropertyValue)) {
            LOG.info("System property otel.propagators: [{}]", otelPropagatorsSystemPropertyValue);
        }

        // The result is always the five required names:
        // "tracecontext,baggage,xray,sl-cookie,sl-code-coverage-context".
        String otelPropagators = propagators.stream().collect(Collectors.joining(","));
        LOG.debug("Customized otel propagators: [{}]", otelPropagators);

        return otelPropagators;
    }

    @NotNull
    private SpanExporter getSpanExporter(SlOpentelemetryExporterType exporterType) {
        // The type comes from SlOpentelemetryExporterType.get on the configured string; any value
        // not covered by these cases gets a composite of no exporters.
        switch (exporterType) {
            case GRPC:
                return getOtlpGrpcSpanExporter();
            case HTTP:
                return getOtlpHttpSpanExporter();
            case LOGGING:
                return getLoggingSpanExporter();
            case NONE:
                return getNoopSnapExporter();
            default:
                return SpanExporter.composite();
        }
    }

    public static OtlpGrpcSpanExporter getOtlpGrpcSpanExporter() {
        // Sends the auth key as a Bearer token and tags each export with the agent id and the
        // protocol name; configuration must already be set.
        return OtlpGrpcSpanExporter.builder()
                .setEndpoint(configuration.getEndpoint())
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER, "grpc")
                .build();
    }

    public static OtlpHttpSpanExporter getOtlpHttpSpanExporter() {

        String httpEndpoint;
        // An endpoint containing "/v1/" anywhere is used unchanged; any other gets the traces path
        // appended, for example a base ending in ":4318" becomes ":4318/v1/traces".
        if (configuration.getEndpoint().contains("/v1/")) {
            httpEndpoint = configuration.getEndpoint();
        } else {
            httpEndpoint = configuration.getEndpoint() + "/v1/traces";
        }

        return OtlpHttpSpanExporter.builder()
                .setEndpoint(httpEndpoint)
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER, "http")
                .build();
    }

    public static LoggingSpanExporter getLoggingSpanExporter() {
        return LoggingSpanExporter.create();
    }

    public SpanExporter getNoopSnapExporter() {
        // Used for the NONE exporter type, so spans still pass through the batch processor but go
        // to NoopSpanExporter.
        return NoopSpanExporter.getInstance();
    }

    public static BatchSpanProcessor getSpanProcessor(SpanExporter spanExporter) {
        // Uses default batch settings, so ended spans are queued and exported in groups rather
        // than one at a time.
        return BatchSpanProcessor.builder(spanExporter).build();
    }

    public void initCodeCoverageContextProvider(AgentManager agentManager) {
        ICodeCoverageManager codeCoverageManager = agentManager.getCodeCoverageManager();
        // The provider is fetched even when the manager cannot accept it.
        ICodeCoverageContextProvider codeCoverageContextProvider = OtelClassLoaderUtils.getCodeCoverageContextProvider();
        // Only a CodeCoverageManagerV3 receives the provider; any other manager type is left
        // unchanged.
        if (codeCoverageManager instanceof CodeCoverageManagerV3) {
            ((CodeCoverageManagerV3) codeCoverageManager).initCodeCoverageContextProvider(codeCoverageContextProvider);
        }
    }
}
