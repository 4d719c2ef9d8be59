/*
 * Lombok-generated data holder for debugging options: two bytecode-printing flags default to
 * false, and two string filters start null. clone gives a field-by-field copy, and the nested
 * converter renders the four fields as attributes.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

import lombok.Data;

@Data
public class DebugSettings implements Cloneable{

    private Boolean showBytecodeAfterInstrumentation = false;
    private Boolean showBytecodeBeforeInstrumentation = false;
    private String includedClassesLoadingStackTrace;
    private String excludedClassMethods;


    /**
     * A shallow copy is enough because Boolean and String values are immutable, so the clone
     * shares nothing that can change.
     */
    @Override
    public DebugSettings clone() throws CloneNotSupportedException {
        return (DebugSettings) super.clone();
    }

    /**
     * Emits the fields in a fixed order through toStringAttr; package-private, so only this
     * package can use it.
     */
    static class DebugSettingsPropValueConverter extends TypePropertyConverter<DebugSettings> {
        public DebugSettingsPropValueConverter(String name, DebugSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("showBytecodeAfterInstrumentation", getValue().getShowBytecodeAfterInstrumentation()));
            builder.append(toStringAttr("showBytecodeBeforeInstrumentation", getValue().getShowBytecodeBeforeInstrumentation()));
            builder.append(toStringAttr("includedClassesLoadingStackTrace", getValue().getIncludedClassesLoadingStackTrace()));
            builder.append(toStringAttr("excludedClassMethods", getValue().getExcludedClassMethods()));
            return builder.toString();
        }
    }
}
