/*
 * Holds the TIA polling and logging options with their defaults, with Lombok accessors and a
 * shallow copy through Object.clone. The nested converter renders the wrapped settings as one
 * attribute string by reading each getter in a fixed order.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TiaSettings implements Cloneable {

    /**
     * These are non-final statics, so each new instance copies whatever value they hold when it is
     * constructed; later changes don't reach existing instances.
     */
    public static int POLLING_INTERVAL_SEC_DEFAULT = 5;
    public static int POLLING_TIMEOUT_SEC_DEFAULT = 60;
    public static int EXCLUDED_TESTS_LOG_MAX_DEFAULT = 200;

    private boolean disabled = false;
    private String inputFile = "";
    private int pollingIntervalSec = POLLING_INTERVAL_SEC_DEFAULT;
    private int pollingTimeoutSec = POLLING_TIMEOUT_SEC_DEFAULT;
    private int excludedTestsLogsMax = EXCLUDED_TESTS_LOG_MAX_DEFAULT;
    /**
     * Boxed, so it starts null, while the primitive disabled flag starts false.
     */
    private Boolean useModuleName;

    @Override
    public TiaSettings clone() throws CloneNotSupportedException {
        // Copies fields shallowly; every field is a primitive, a String or a Boolean, so the copy
        // shares no mutable state.
        return (TiaSettings) super.clone();
    }

    public static class TiaSettingsPropValueConverter extends TypePropertyConverter<TiaSettings> {
        public TiaSettingsPropValueConverter(String name, TiaSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();

            // getValue() returns the settings passed to the constructor; a null value throws
            // NullPointerException here, and the append order sets the output order.
            builder.append(toStringAttr("disabled", getValue().isDisabled()));
            builder.append(toStringAttr("inputFile", getValue().getInputFile()));
            builder.append(toStringAttr("pollingIntervalSec", getValue().getPollingIntervalSec()));
            builder.append(toStringAttr("pollingTimeoutSec", getValue().getPollingTimeoutSec()));
            builder.append(toStringAttr("excludedTestsLogsMax", getValue().getExcludedTestsLogsMax()));
            builder.append(toStringAttr("useModuleName", getValue().getUseModuleName()));
            return builder.toString();
        }

    }
}
