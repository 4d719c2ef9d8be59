/*
 * Holds the time clock switch and sync interval, defaulting to disabled and 10 seconds, plus a
 * converter that renders both for configuration string output.
 */
package io.velradex.onpremise.agents.tcs.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;

import lombok.Data;

@Data
public class TimeClockSettings implements Cloneable {
    public static final int TIME_CLOCK_SYNC_INTERVAL_SEC_DEFAULT = 10;

    private Boolean enabled = false;
    private Integer syncIntervalSec = TIME_CLOCK_SYNC_INTERVAL_SEC_DEFAULT;

    @Override
    public TimeClockSettings clone() throws CloneNotSupportedException {
        return (TimeClockSettings)super.clone();
    }

    public static class TimeClockSettingsPropValueConverter extends TypePropertyConverter<TimeClockSettings> {
        public TimeClockSettingsPropValueConverter(String name, TimeClockSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            // getValue() must be non-null, because both getters are called on it.
            StringBuilder builder = new StringBuilder();

            builder.append(toStringAttr("enabled", getValue().getEnabled()));
            builder.append(toStringAttr("syncIntervalSec", getValue().getSyncIntervalSec()));

            return builder.toString();
        }
    }

}
