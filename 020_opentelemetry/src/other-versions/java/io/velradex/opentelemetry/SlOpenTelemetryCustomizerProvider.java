/*
 * Plugs the agent into OpenTelemetry SDK autoconfiguration through the service registration that
 * AutoService generates. customize reads the agent's OTel settings, hands the code-coverage
 * context provider to the coverage manager, and picks a span exporter. It then registers a batch
 * processor for that exporter and a TopLevelSpanProcessor on the tracer provider. It also sets the
 * propagator list and merges the service name and agent instance id into the resource. The
 * exporter factories read the static configuration field, so they work only after customize has
 * set it.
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
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV3;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.otel.OtelClassLoaderUtils;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.opentelemetry.baggage.TopLevelSpanProcessor;

import java.util.HashMap;
import java.util.Map;

@AutoService(AutoConfigurationCustomizerProvider.class)
public class SlOpenTelemetryCustomizerProvider implements AutoConfigurationCustomizerProvider {

    private static final Logger LOG = LogFactory.getLogger(SlOpenTelemetryCustomizerProvider.class);

    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String X_OTLP_PROTOCOL_HEADER = "x-otlp-protocol";
    public static final String X_AGENT_INSTANCE_ID_HEADER = "x-agent-instance-id";
    /**
     * Supplied as otel.propagators so that W3C trace context, baggage, X-Ray and the propagator
     * named sl-code-coverage-context are active. Baggage is what carries the test ids that
     * TopLevelSpanProcessor reads.
     */
    public static final String SL_REQUIRED_PROPAGATORS_LIST = "tracecontext,baggage,xray,sl-code-coverage-context";

    /**
     * Static so the static exporter factories can read it; it is null until customize runs and is
     * reassigned on each call.
     */
    private static OtelConfiguration configuration;

    public static Attributes getResourceAttributes(TestListenerConfiguration testListenerConfiguration) {
        AttributesBuilder attributesBuilder = Attributes.builder();

        String appName = testListenerConfiguration.getAppName();
        // The system property sl.otel.service.name overrides the app name; for example,
        // -Dsl.otel.service.name=checkout makes service.name checkout whatever the app name is.
        String otelServiceName = System.getProperty("sl.otel.service.name", appName);
        attributesBuilder.put("service.name", otelServiceName);
        attributesBuilder.put("sl.agent.instance_id", AgentId.getAgentId());
        return attributesBuilder.build();
    }

    public void customize(@NotNull AutoConfigurationCustomizer autoConfigurationCustomizer) {
        LOG.info("Start customization of opentelemetry agent");
        AgentManager agentManager;
        // Any Throwable, including Errors such as a missing class, skips all customization, so the
        // SDK keeps its defaults instead of the failure propagating.
        try {
            agentManager = AgentManager.getInstance();
        } catch (Throwable t) {
            LOG.error("Skip customize opentelemetry agent because could not get AgentManager instance", t);
            return;
        }
        TestListenerConfiguration testListenerConfiguration = agentManager.getConfigurationData();
        configuration = testListenerConfiguration.getOtelConfiguration();
        // This step does nothing unless the coverage manager is a CodeCoverageManagerV3.
        initCodeCoverageContextProvider(agentManager);
        SlOpentelemetryExporterType exporterType = SlOpentelemetryExporterType.get(configuration.getExporterType());
        SpanExporter spanExporter = getSpanExporter(exporterType);
        // Both flags are true, so the SDK calls TopLevelSpanProcessor on every span start and end.
        boolean withStartRequired = true;
        boolean withEndRequired = true;

        autoConfigurationCustomizer.addTracerProviderCustomizer((tracerProvider, config) -> {
            // The SDK runs processors in the order they were added, so the batch processor's onEnd
            // runs before TopLevelSpanProcessor's for each span.
            tracerProvider.addSpanProcessor(getSpanProcessor(spanExporter));
            tracerProvider.addSpanProcessor(new TopLevelSpanProcessor(withStartRequired, withEndRequired));
            return tracerProvider;
        });

        Map<String, String> map = new HashMap<>();
        map.put("otel.propagators", SL_REQUIRED_PROPAGATORS_LIST);
        // Values from a properties supplier act as defaults, so an otel.propagators system
        // property or environment variable set by the user takes precedence.
        autoConfigurationCustomizer.addPropertiesSupplier(()-> map);

        LOG.debug("Added span processor for {} exporter type", exporterType);
        Resource slResource = Resource.create(getResourceAttributes(testListenerConfiguration));
        // Merging keeps existing resource attributes; on a key clash the Velradex value from
        // slResource wins.
        autoConfigurationCustomizer.addResourceCustomizer((resource, configprops) -> resource.merge(slResource));
    }

    @NotNull
    private SpanExporter getSpanExporter(SlOpentelemetryExporterType exporterType) {
        // Any enum value not listed here falls through to an empty composite exporter, which
        // exports nothing.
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

    public static OtlpGrpcSpanExporter getOtlpGrpcSpanExporter(){
        // The endpoint is used as given, with no path appended. The auth key goes in a Bearer
        // header alongside the agent instance id and protocol name headers.
        return OtlpGrpcSpanExporter.builder()
                .setEndpoint(configuration.getEndpoint())
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER,"grpc")
                .build();
    }

    public static OtlpHttpSpanExporter getOtlpHttpSpanExporter(){
        String httpEndpoint;
        // An endpoint that already contains /v1/ is used as is; otherwise, for a base endpoint E,
        // the exporter posts to E/v1/traces.
        if (configuration.getEndpoint().contains("/v1/")) {
             httpEndpoint = configuration.getEndpoint();
        } else {
             httpEndpoint = configuration.getEndpoint() + "/v1/traces";
        }
        return OtlpHttpSpanExporter.builder()
                .setEndpoint(httpEndpoint)
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER,"http")
                .build();
    }

    public static LoggingSpanExporter getLoggingSpanExporter(){
        return LoggingSpanExporter.create();
    }

    public SpanExporter getNoopSnapExporter() {
        return NoopSpanExporter.getInstance();
    }

    public static BatchSpanProcessor getSpanProcessor(SpanExporter spanExporter) {
        // Batching uses the SDK's default queue size, delay and batch size.
        return BatchSpanProcessor.builder(spanExporter).build();
    }

    public void initCodeCoverageContextProvider(AgentManager agentManager) {
        ICodeCoverageManager codeCoverageManager = agentManager.getCodeCoverageManager();
        ICodeCoverageContextProvider codeCoverageContextProvider = OtelClassLoaderUtils.getCodeCoverageContextProvider();
        // Only a CodeCoverageManagerV3 receives the provider; other managers are left as they are.
        if (codeCoverageManager instanceof CodeCoverageManagerV3) {
            ((CodeCoverageManagerV3) codeCoverageManager).initCodeCoverageContextProvider(codeCoverageContextProvider);
        }
    }

}
