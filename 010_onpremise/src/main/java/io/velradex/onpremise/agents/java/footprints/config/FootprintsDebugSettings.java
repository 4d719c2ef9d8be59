/*
 * Three debug flags, with a shallow clone and a converter that renders them as named attributes.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

/**
 * Debug switches for footprints (sl.logFootprints, sl.dumpFootprints, sl.logRedefinedClassBytecode).
 */
@Data
public class FootprintsDebugSettings implements Cloneable {

    private boolean logFootprints;
    private boolean dumpFootprints;
    private boolean logRedefinedClassBytecode;

    /**
     * A shallow copy is enough because every field is a boolean.
     */
    @Override
    protected FootprintsDebugSettings clone() throws CloneNotSupportedException {
        return (FootprintsDebugSettings) super.clone();
    }

    /**
     * Turns these settings into an attribute string under the given name.
     */
    public static class FootprintsDebugSettingsPropValueConverter extends TypePropertyConverter<FootprintsDebugSettings> {

        public FootprintsDebugSettingsPropValueConverter(String attrsName, FootprintsDebugSettings settings) {
            super(attrsName, settings);
        }

        @Override
        protected String convertAttrs() {
            // Appends the three flags in a fixed order, each in the form that toStringAttr of the
            // base converter gives.
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(toStringAttr("logFootprints", getValue().isLogFootprints()));
            strBuilder.append(toStringAttr("dumpFootprints", getValue().isDumpFootprints()));
            strBuilder.append(toStringAttr("logRedefinedClassBytecode", getValue().isLogRedefinedClassBytecode()));
            return strBuilder.toString();
        }
    }
}
