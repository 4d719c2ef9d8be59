/*
 * Hooks into OpenTelemetry SDK autoconfiguration, registered for the service loader through
 * AutoService, to send traces to the agent's collector. customize fetches the AgentManager, stores
 * its OTel configuration in a static field, passes a coverage context provider to the coverage
 * manager, and registers a tracer provider customizer that adds a batch processor over the chosen
 * exporter plus a TopLevelSpanProcessor. It also supplies a merged otel.propagators list and
 * merges agent resource attributes into the SDK resource. The static exporter factories read that
 * static field, so they depend on customize having set it first.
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
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV3;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.otel.OtelClassLoaderUtils;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.opentelemetry.baggage.TopLevelSpanProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@AutoService(AutoConfigurationCustomizerProvider.class)
public class SlOpenTelemetryCustomizerProvider implements AutoConfigurationCustomizerProvider {

    private static final Logger LOG = LogFactory.getLogger(SlOpenTelemetryCustomizerProvider.class);
    /**
     * Header names added to both OTLP exporters; the authorization value is the configured auth
     * key prefixed with "Bearer ".
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String X_OTLP_PROTOCOL_HEADER = "x-otlp-protocol";
    public static final String X_AGENT_INSTANCE_ID_HEADER = "x-agent-instance-id";
    /**
     * Propagators that always come first in otel.propagators, in this order; entries from the
     * system property that repeat one of these are dropped.
     */
    public static final List<String> SL_REQUIRED_PROPAGATORS_LIST = Arrays.asList("tracecontext", "baggage", "xray", "sl-cookie", "sl-code-coverage-context");
    /**
     * Written by customize and read by the static exporter factories; it stays null until
     * customize gets past the AgentManager lookup.
     */
    private static OtelConfiguration configuration;


    /**
     * service.name comes from the sl.otel.service.name system property and falls back to the
     * configured app name when that property is unset; sl.agent.instance_id carries the same agent
     * id that the exporters send as a header.
     */
    public static Attributes getResourceAttributes(TestListenerConfiguration testListenerConfiguration) {
        AttributesBuilder attributesBuilder = Attributes.builder();
        String appName = testListenerConfiguration.getAppName();
        String otelServiceName = System.getProperty("sl.otel.service.name", appName);
        attributesBuilder.put("service.name", otelServiceName);
        attributesBuilder.put("sl.agent.instance_id", AgentId.getAgentId());  // TODO constant for 'sl.agent.instance_id'
        return attributesBuilder.build();
    }

    @Override
    public void customize(@NotNull AutoConfigurationCustomizer autoConfigurationCustomizer) {
        LOG.info("Start customization of opentelemetry agent");
        AgentManager agentManager;
        try {
            // If the AgentManager cannot be obtained, any Throwable is logged and nothing is
            // registered, so autoconfiguration goes on with its own defaults.
            agentManager = AgentManager.getInstance();
        } catch(Throwable t) {
            LOG.error("Skip customize opentelemetry agent because could not get AgentManager instance", t);
            return;
        }

        // The static configuration has to be set here, before getSpanExporter runs, because the
        // exporter factories read it.
        TestListenerConfiguration testListenerConfiguration = agentManager.getConfigurationData();
        // set otel configuration to fields
        configuration = testListenerConfiguration.getOtelConfiguration();

        initCodeCoverageContextProvider(agentManager);

        io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType exporterType = io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType.get(configuration.getExporterType());
        // The exporter is created once here and captured by the lambda below, so every tracer
        // provider built through this customizer shares it.
        SpanExporter spanExporter = getSpanExporter(exporterType);

        boolean withStartRequired = true;
        boolean withEndRequired = true;

        // The batch processor is added before TopLevelSpanProcessor, and the SDK calls span
        // processors in the order they were added.
        autoConfigurationCustomizer.addTracerProviderCustomizer((tracerProvider, config) -> {
            tracerProvider.addSpanProcessor(getSpanProcessor(spanExporter));
            tracerProvider.addSpanProcessor(new TopLevelSpanProcessor(withStartRequired, withEndRequired));
            return tracerProvider;
        });

        //Here we build and add otel propagators property.
        String otelPropagatorsSystemPropertyValue = System.getProperty("otel.propagators");
        // The system property is merged into the SL propagator list; as system properties take
        // precedence over supplied ones, a set system property is replaced by the merged value.
        if (StringUtils.isNotEmpty(otelPropagatorsSystemPropertyValue)) {
            LOG.info("System property otel.propagators: [{}]", otelPropagatorsSystemPropertyValue);
        }
        Map<String, String> map = new HashMap<>();
        String otelPropagators = concatenateOtelPropagators();
        // Only a system property that is already set is overwritten; when it is unset, the merged
        // list reaches the SDK only through the properties supplier.
        if (StringUtils.isNotEmpty(otelPropagatorsSystemPropertyValue)) {
            System.setProperty("otel.propagators", otelPropagators);
        }
        map.put("otel.propagators", otelPropagators);
        // The supplier returns the same map on every call.
        autoConfigurationCustomizer.addPropertiesSupplier(() -> map);

        LOG.debug("Added span processor for {} exporter type", exporterType);
        Resource slResource = Resource.create(getResourceAttributes(testListenerConfiguration));
        // Resource.merge lets the argument's values win on conflicting keys, so the agent's
        // service.name replaces one set by other configuration.
        autoConfigurationCustomizer.addResourceCustomizer((resource, configprops) -> resource.merge(slResource));

        // An unset system property appears as the text null in this message.
        AgentLifeCycle.notifyInfoMsg("Customized otel propagators: '" + otelPropagators +
                "'; system property otel.propagators: '" + otelPropagatorsSystemPropertyValue +
                "'; exporterType: '" + exporterType + "'");
    }

    /**
     * Builds the otel.propagators value from SL_REQUIRED_PROPAGATORS_LIST, joined with
     * commas, e.g. "tracecontext,baggage,xray,sl-cookie,sl-code-coverage-context"; further
     * propagators from a user-set system property are appended.
     */
    private String concatenateOtelPropagators() {
        // The SL required propagators come first, followed by others from the otel.propagators system property.
        List<String> propagators = new LinkedList<>(SL_REQUIRED_PROPAGATORS_LIST);
        // This is read before customize overwrites the property, so it still holds the user's
        // value. Calling this after that overwrite reads back the merged list, whose entries are
        // then all skipped as duplicates.
        String systemPropagators = System.getProperty("otel.propagators");
        if (StringUtils.isNotEmpty(systemPropagators)) {
            for (String propagator : systemPropagators.split(",")) {
                String trimmed = propagator.trim();
                // For a property of "b3, baggage,,none", the parts trim to b3, baggage, an empty
                // string and none. Only b3 is appended, because baggage is already listed and the
                // empty string and none are skipped, so the result is the SL list followed by
                // ",b3".
                if (!trimmed.isEmpty() && !"none".equals(trimmed) && !propagators.contains(trimmed)) {
                    propagators.add(trimmed);
                }
            }
        }

        String otelPropagators = propagators.stream().collect(Collectors.joining(","));
        LOG.debug("Customized otel propagators: [{}]", otelPropagators);
        return otelPropagators;
    }

    @NotNull
    private SpanExporter getSpanExporter(io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType exporterType) {
        // Values outside the four handled cases fall to the default, which is a composite of no
        // exporters.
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

    /**
     * Must be called only after customize has set configuration. It sends to the configured
     * endpoint as given, with the bearer auth key, agent id and protocol headers.
     */
    public static OtlpGrpcSpanExporter getOtlpGrpcSpanExporter() {
        return OtlpGrpcSpanExporter.builder()
                .setEndpoint(configuration.getEndpoint())
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER, "grpc")
                .build();
    }

    public static OtlpHttpSpanExporter getOtlpHttpSpanExporter() {
        String httpEndpoint;
        // An endpoint such as collector:4318 becomes collector:4318/v1/traces, while one that
        // already contains /v1/ is used unchanged.
        if (configuration.getEndpoint().contains("/v1/")) {
            // endpoint already contains an OTLP HTTP path
            httpEndpoint = configuration.getEndpoint();
        } else {
            // append the OTLP HTTP traces path to the configured endpoint
            httpEndpoint = configuration.getEndpoint() + "/v1/traces";
        }
        return OtlpHttpSpanExporter.builder()
                .setEndpoint(httpEndpoint)
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER, "http")
                .build();
    }

    /**
     * Writes finished spans to java.util.logging output instead of sending them to a collector.
     */
    public static LoggingSpanExporter getLoggingSpanExporter() {
        return LoggingSpanExporter.create();
    }

    /**
     * Unlike the other factories, this is an instance method and reads no configuration.
     */
    public SpanExporter getNoopSnapExporter() {
        return NoopSpanExporter.getInstance();
    }

    /**
     * Uses the builder defaults, so spans are queued and exported in batches on a background
     * thread rather than as each span ends.
     */
    public static BatchSpanProcessor getSpanProcessor(SpanExporter spanExporter) {
        return BatchSpanProcessor.builder(spanExporter).build();
    }

    public void initCodeCoverageContextProvider(AgentManager agentManager) {
        ICodeCoverageManager codeCoverageManager = agentManager.getCodeCoverageManager();
        ICodeCoverageContextProvider codeCoverageContextProvider = OtelClassLoaderUtils.getCodeCoverageContextProvider();

        // Only a CodeCoverageManagerV3 receives the provider. Any other manager type, or null, is
        // left unchanged, and the provider that was looked up goes unused.
        if (codeCoverageManager instanceof CodeCoverageManagerV3) {
            ((CodeCoverageManagerV3)codeCoverageManager).initCodeCoverageContextProvider(codeCoverageContextProvider);
        }

    }
}
