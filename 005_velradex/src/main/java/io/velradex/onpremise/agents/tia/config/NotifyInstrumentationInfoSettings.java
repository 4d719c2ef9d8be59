/*
 * Groups the namespace filters for debug instrumentation and for exception notifying, plus a stack
 * trace size limit that defaults to 0. clone makes a shallow copy through Object.clone. Every
 * field is a String or an int, so the copy shares no mutable state with the original. The nested
 * converter writes the four values as attributes for the configuration's string form.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

/**
 * Settings definitions
 */
@Data
public class NotifyInstrumentationInfoSettings implements Cloneable{

    private String debugInstrumentationIncludeNamespace;
    private String debugInstrumentationExcludeNamespace;
    private String exceptionsNotifierIncludesNamespace;
    private int exceptionStackTraceSizeLimit = 0;

    @Override
    public NotifyInstrumentationInfoSettings clone() throws CloneNotSupportedException {
        return (NotifyInstrumentationInfoSettings) super.clone();
    }


    public static class NotifyInstrumentationInfoSettingsPropValueConverter extends TypePropertyConverter<NotifyInstrumentationInfoSettings> {


        public NotifyInstrumentationInfoSettingsPropValueConverter(String name, NotifyInstrumentationInfoSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("debugInstrumentationIncludeNamespace", getValue().getDebugInstrumentationIncludeNamespace()));
            builder.append(toStringAttr("debugInstrumentationExcludeNamespace", getValue().getDebugInstrumentationExcludeNamespace()));
            builder.append(toStringAttr("exceptionsNotifierIncludesNamespace", getValue().getExceptionsNotifierIncludesNamespace()));
            // This last attribute uses toStringLastAttr, not toStringAttr. A new attribute must go
            // above this line so that this one stays last.
            builder.append(toStringLastAttr("exceptionStackTraceSizeLimit", getValue().getExceptionStackTraceSizeLimit()));
            return builder.toString();
        }
    }
}
