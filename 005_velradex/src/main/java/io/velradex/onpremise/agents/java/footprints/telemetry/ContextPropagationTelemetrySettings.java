/*
 * Holds the on/off switch and the sending period for context-propagation telemetry, and renders
 * those values as text through a nested converter. The period is an amount plus a TimeUnit. Each
 * collection-interval setter writes both of these, so whichever setter runs last decides the
 * amount and the unit.
 */
package io.velradex.onpremise.agents.java.footprints.telemetry;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.concurrent.TimeUnit;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContextPropagationTelemetrySettings implements Cloneable {

    private int interval = 1; // default 1 minute, together with timeUnit
    private TimeUnit timeUnit = TimeUnit.MINUTES;
    private boolean enabled = true;

    /**
     * Sets the unit as well as the amount, so 30 here gives 30 SECONDS even if
     * setCollectionIntervalMinutes ran earlier.
     */
    public void setCollectionIntervalSeconds(int collectionIntervalSeconds) {
        this.interval = collectionIntervalSeconds;
        this.timeUnit = TimeUnit.SECONDS;
    }

    public void setCollectionIntervalMinutes(int collectionIntervalMinutes) {
        this.interval = collectionIntervalMinutes;
        this.timeUnit = TimeUnit.MINUTES;
    }

    /**
     * Object.clone copies field by field; the fields are an int, an enum and a boolean, so the
     * copy shares nothing mutable with the original.
     */
    @Override
    public ContextPropagationTelemetrySettings clone() throws CloneNotSupportedException {
        return (ContextPropagationTelemetrySettings) super.clone();
    }

    public static class ContextPropagationTelemetrySettingsPropValueConverter extends TypePropertyConverter<ContextPropagationTelemetrySettings> {

        public ContextPropagationTelemetrySettingsPropValueConverter(String name, ContextPropagationTelemetrySettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            // Interval and unit go out as two separate attributes, and enabled comes last through
            // toStringLastAttr.
            builder.append(toStringAttr("collectionInterval", getValue().getInterval()));
            builder.append(toStringAttr("collectionTimeUnit", getValue().getTimeUnit()));
            builder.append(toStringLastAttr("enabled", getValue().isEnabled()));
            return builder.toString();
        }
    }
}
