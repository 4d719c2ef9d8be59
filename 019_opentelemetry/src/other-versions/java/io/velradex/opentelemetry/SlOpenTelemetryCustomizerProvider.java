/*
 * Plugs into OpenTelemetry SDK autoconfiguration to send spans to the Velradex backend. customize
 * reads the test listener configuration from AgentManager and builds an OtelConfiguration from
 * system properties plus the listener's server and token. It stores that configuration in a static
 * field that the exporter factories read, so initConfig must run before any of them. The chosen
 * exporter is wrapped in a batch processor on the tracer provider, the resource gains the service
 * name and agent instance id, and the sampler is passed through unchanged.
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
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.otel.OtelConfigurationUtils;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

@AutoService(AutoConfigurationCustomizerProvider.class)
public class SlOpenTelemetryCustomizerProvider implements AutoConfigurationCustomizerProvider {
  private static final Logger LOG = LogFactory.getLogger(SlOpenTelemetryCustomizerProvider.class);
  public static final String AUTHORIZATION_HEADER = "Authorization";
  public static final String X_OTLP_PROTOCOL_HEADER = "x-otlp-protocol";
  public static final String X_AGENT_INSTANCE_ID_HEADER = "x-agent-instance-id";
  /**
   * Set by initConfig on each customize call; the public static exporter factories dereference it
   * and throw NullPointerException if called before that.
   */
  private static OtelConfiguration configuration;

  /**
   * Builds the resource attributes (service name and agent instance id) that are added to the
   * Open Telemetry resource.
   */
  public static Attributes getResourceAttributes(
      TestListenerConfiguration testListenerConfiguration) {
    AttributesBuilder builder = Attributes.builder();
    builder.put("service.name", testListenerConfiguration.getAppName());
    builder.put("sl.agent.instance_id", AgentId.getAgentId());
    return builder.build();
  }

  /** Called by the SDK autoconfiguration to add the Velradex span processor and resource */
  @Override
  public void customize(AutoConfigurationCustomizer autoConfiguration) {
    AgentManager agentManager = AgentManager.getInstance();
    TestListenerConfiguration testListenerConfiguration = agentManager.getConfigurationData();

    initConfig(testListenerConfiguration);
    // A missing exporter type resolves to GRPC, while NONE reaches the default branch of
    // getSpanExporter.
    SlOpentelemetryExporterType exporterType =
        SlOpentelemetryExporterType.get(configuration.getExporterType());
    SpanExporter spanExporter = getSpanExporter(exporterType);

    autoConfiguration.addTracerProviderCustomizer(
        (tracerProviderBuilder, config) -> {
          tracerProviderBuilder.addSpanProcessor(getSpanProcessor(spanExporter));
          return tracerProviderBuilder;
        });
    Resource slResource = Resource.create(getResourceAttributes(testListenerConfiguration));
    // merge keeps the Velradex values when a key such as service.name already exists on the
    // detected resource.
    autoConfiguration.addResourceCustomizer((resource, configprops) -> resource.merge(slResource));

    autoConfiguration.addSamplerCustomizer(
        (sampler, configProperties) -> {
          return sampler;
        });
  }

  @NotNull
  private SpanExporter getSpanExporter(SlOpentelemetryExporterType exporterType) {
    SpanExporter spanExporter;
    switch (exporterType) {
      case HTTP:
        spanExporter = getOtlpHttpSpanExporter();
        break;
      case LOGGING:
        spanExporter = getLoggingSpanExporter();
        break;
      case GRPC:
        spanExporter = getOtlpGrpcSpanExporter();
        break;
      // NONE ends up here, and a composite of zero exporters discards every span.
      default:
        spanExporter = SpanExporter.composite();
    }
    return spanExporter;
  }

  public static OtlpGrpcSpanExporter getOtlpGrpcSpanExporter() {
    // Each export request carries the auth key as a Bearer token, the agent instance id, and a
    // protocol header set to grpc.
    return OtlpGrpcSpanExporter.builder()
        .setEndpoint(configuration.getEndpoint())
        .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
        .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
        .addHeader(X_OTLP_PROTOCOL_HEADER, "grpc")
        .build();
  }

  public static OtlpHttpSpanExporter getOtlpHttpSpanExporter() {
    String httpEndpoint;
    // An endpoint that already holds a /v1/ path is used as is; otherwise the OTLP traces path is
    // appended, so an endpoint E becomes E/v1/traces.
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

  public static BatchSpanProcessor getSpanProcessor(SpanExporter spanExporter) {
    // Spans are queued and exported in batches off the caller's thread, using the builder's
    // default queue size and delays.
    return BatchSpanProcessor.builder(spanExporter).build();
  }

  /**
   * Builds the OTel configuration from the system properties and the test listener's server and
   * token.
   *
   * @param testListenerConfiguration - Test listener configuration
   */
  private static void initConfig(TestListenerConfiguration testListenerConfiguration) {
    configuration = new OtelConfiguration();
    String server = testListenerConfiguration.getServer();
    String token = testListenerConfiguration.getToken();

    // Replaces any earlier configuration with a new object filled from JVM system properties and
    // the listener's server and token.
    OtelConfigurationUtils.initConfig(System.getProperties(), configuration, server, token);
    LOG.info("configuration: {}", configuration);
  }
}
