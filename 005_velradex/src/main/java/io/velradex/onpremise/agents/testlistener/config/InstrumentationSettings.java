/*
 * Lombok-generated holder for instrumentation options, currently only the Cucumber switch, which
 * defaults to true. clone copies it field by field, and the nested converter renders the switch as
 * an attribute.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

import lombok.Data;

@Data
public class InstrumentationSettings implements Cloneable{
    private Boolean cucumberEnabled = true;

    /**
     * Shallow copy suffices since the only field is an immutable Boolean.
     */
    @Override
    public InstrumentationSettings clone() throws CloneNotSupportedException {
        return (InstrumentationSettings) super.clone();
    }

    public static class InstrumentationSettingsPropValueConverter extends TypePropertyConverter<InstrumentationSettings> {
        public InstrumentationSettingsPropValueConverter(String name, InstrumentationSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("cucumberEnabled", getValue().getCucumberEnabled()));
            return builder.toString();
        }
    }
}
