/*
 * Holds debug switches for instrumentation, with Lombok generating the accessors, and a nested
 * converter that renders them as text attributes through TypePropertyConverter. Cloning copies the
 * object shallowly.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class DebugSettings implements Cloneable {

    /**
     * Boxed, so a Lombok setter can store null despite the false default; the converter passes on
     * whatever value is held.
     */
    private Boolean showBytecodeAfterInstrumentation = false;

    private Boolean showBytecodeBeforeInstrumentation = false;

    private String includedClassesLoadingStackTrace;

    private String excludedClassMethods;


    /**
     * Appends the four fields in a fixed order, one inherited toStringAttr result each.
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

    /**
     * Object.clone shares field references, which is enough here because Boolean and String values
     * are immutable.
     */
    @Override
    public DebugSettings clone() throws CloneNotSupportedException {
        return (DebugSettings) super.clone();
    }
}
