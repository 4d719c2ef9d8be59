package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

import lombok.Data;

/**
 * The test listener's OpenTelemetry settings (sl.otel.*): whether it is on, the embedded agent, and
 * where and how spans are exported.
 */
@Data
public class OtelConfiguration implements IOtelConfiguration {

    private Boolean enabled = false;
    private Boolean loadEmbeddedAgent;
    private String endpoint;
    private String exporterType;
    private String authKey;

    public static class OtelConfigurationPropValueConverter extends TypePropertyConverter<OtelConfiguration> {
        public OtelConfigurationPropValueConverter(String name, OtelConfiguration value) {
            super(name, value);
        }

        /**
         * The auth key is a secret and is left out.
         */
        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            // The attributes appear in the printed text in the order they are appended here.
            builder.append(toStringAttr("enabled", getValue().getEnabled()));
            builder.append(toStringAttr("loadEmbeddedAgent", getValue().getLoadEmbeddedAgent()));
            builder.append(toStringAttr("endpoint", getValue().getEndpoint()));
            builder.append(toStringAttr("exporterType", getValue().getExporterType()));
            return builder.toString();
        }
    }
}
