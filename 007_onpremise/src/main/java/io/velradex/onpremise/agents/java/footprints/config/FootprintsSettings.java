/*
 * Holds the agent's footprints tuning values: buffer and queue sizes in bytes, collect, send and
 * execution-query intervals in milliseconds, and the send switches. Lombok generates an accessor
 * for each field. The execution-query interval is filled lazily from the anonymousExecution flag.
 * The nested converter renders the settings back in megabytes and seconds through
 * TypePropertyConverter.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.infra.constants.Constants;
import lombok.Data;

@Data
public class FootprintsSettings implements Cloneable{
    public static int BUFFER_THRESHOLD_MB_DEFAULT = 10;
    public static int COLLECTION_INTERVAL_SECS_DEFAULT = 10;
    public static int ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 10;
    public static int COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 30;
    public static int SEND_INTERVAL_SECS_DEFAULT = 10;
    /**
     * Computed once at class load from the buffer default, 10 * 10 = 100 MB, so reassigning
     * BUFFER_THRESHOLD_MB_DEFAULT later does not change it.
     */
    public static int QUEUE_SIZE_MB_DEFAULT = 10 * BUFFER_THRESHOLD_MB_DEFAULT;

    private boolean footprintsEnableV6 = true;
    private int footprintsBufferThresholdBytes = Constants.toBytes(BUFFER_THRESHOLD_MB_DEFAULT);
    private int footprintsCollectIntervalMS = Constants.toMillis(COLLECTION_INTERVAL_SECS_DEFAULT);
    private int footprintsSendIntervalMS = Constants.toMillis(SEND_INTERVAL_SECS_DEFAULT);
    private boolean sendInitFootprints = true;
    private boolean sendFootprints = true;
    private int footprintsQueueThresholdBytes = Constants.toBytes(QUEUE_SIZE_MB_DEFAULT);
    /**
     * Stays null until first read or until the anonymous flag is set; null here means no default
     * has been chosen yet.
     */
    private Integer executionQueryIntervalMS;
    private boolean sendFootprintsByTimer = true;
    private boolean anonymousExecution = true;

    @Override
    protected FootprintsSettings clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive or an immutable Integer, so
        // the copy shares nothing mutable with its source.
        return (FootprintsSettings)super.clone();
    }

    public void setAnonymousExecution(boolean value) {
        this.anonymousExecution = value;
        // This only fills the interval while it is still null, so flipping the flag after the
        // interval is set keeps the earlier value.
        initDefaultExecutionQueryInterval();
    }

    public void initDefaultExecutionQueryInterval() {
        if (executionQueryIntervalMS != null) {
            return;
        }
        // Anonymous executions get the 10-second default and colored ones the 30-second default,
        // both converted with Constants.toMillis.
        executionQueryIntervalMS = anonymousExecution ?
                Constants.toMillis(ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT) : Constants.toMillis(COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT);
    }

    public Integer getExecutionQueryIntervalMS() {
        // Overrides the Lombok getter so callers never see null; reading also fixes the default
        // from the flag as it stands at that moment.
        initDefaultExecutionQueryInterval();
        return executionQueryIntervalMS;
    }

    public static class FootprintsSettingsPropValueConverter extends TypePropertyConverter<FootprintsSettings> {
        public FootprintsSettingsPropValueConverter(String name, FootprintsSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();

            builder.append(toStringAttr("footprintsBufferThresholdMB", Constants.toMegaBytes(getValue().getFootprintsBufferThresholdBytes())));
            // Integer division truncates, so an interval that is not a whole number of seconds is
            // rounded down in the rendered text.
            builder.append(toStringAttr("footprintsCollectIntervalSec", getValue().getFootprintsCollectIntervalMS() / Constants.MILLIS_IN_SEC));
            builder.append(toStringAttr("footprintsEnableV6", getValue().isFootprintsEnableV6()));
            // This goes through the overriding getter, so rendering the settings also fixes the
            // default interval if none was chosen yet.
            builder.append(toStringAttr("executionQueryIntervalSec", getValue().getExecutionQueryIntervalMS() / Constants.MILLIS_IN_SEC));
            builder.append(toStringAttr("footprintsSendIntervalSec", getValue().getFootprintsSendIntervalMS() / Constants.MILLIS_IN_SEC));
            builder.append(toStringAttr("sendInitFootprints", getValue().isSendInitFootprints()));
            builder.append(toStringAttr("sendFootprints", getValue().isSendFootprints()));
            builder.append(toStringAttr("sendFootprintsByTimer", getValue().isSendFootprintsByTimer()));
            builder.append(toStringAttr("footprintsQueueThresholdMB", Constants.toMegaBytes(getValue().getFootprintsQueueThresholdBytes())));
            builder.append(toStringAttr("anonymousExecution", getValue().isAnonymousExecution()));

            return builder.toString();
        }
    }
}
