/*
 * Holds the footprint collection and sending settings, with intervals kept in milliseconds scaled
 * from per-second defaults. The execution query interval is nullable and is resolved lazily from
 * the execution mode, so it follows that mode only until it is first filled. The nested converter
 * renders each setting as an attribute string for TypePropertyConverter.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.infra.constants.Constants;
import lombok.Data;

@Data
public class FootprintsSettings implements Cloneable {

    /**
     * Static and not final: field initializers read these at construction, while the
     * query-interval defaults are read each time the interval is resolved.
     */
    public static int BUFFER_THRESHOLD_MB_DEFAULT = 10;
    public static int COLLECTION_INTERVAL_SECS_DEFAULT = 10;
    public static int ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 10;
    public static int COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 30;
    public static int SEND_INTERVAL_SECS_DEFAULT = 10;
    public static int QUEUE_SIZE_DEFAULT = 10;

    private boolean footprintsEnableV6 = true;
    private int footprintsBufferThresholdMb = BUFFER_THRESHOLD_MB_DEFAULT;
    private int footprintsCollectIntervalMS = COLLECTION_INTERVAL_SECS_DEFAULT * Constants.MILLIS_IN_SEC;
    private int footprintsSendIntervalMS = SEND_INTERVAL_SECS_DEFAULT * Constants.MILLIS_IN_SEC;
    private boolean sendInitFootprints = true;
    private boolean sendFootprints = true;
    private int footprintsQueueSize = QUEUE_SIZE_DEFAULT;
    /**
     * Null means unset; the getter and setAnonymousExecution fill it from the mode default.
     */
    private Integer executionQueryIntervalMS;
    private boolean sendFootprintsByTimer = true;
    private boolean anonymousExecution = true;

    /**
     * Object.clone makes a shallow copy. Every field is a primitive or an Integer, so the copy
     * shares no mutable state.
     */
    @Override
    protected FootprintsSettings clone() throws CloneNotSupportedException {
        return (FootprintsSettings) super.clone();
    }

    /**
     * Replaces the Lombok setter so that setting the mode also resolves the interval. An interval
     * that is already set is kept: after the first getter call fills in the anonymous 10 s
     * default, setting false does not change it to 30 s.
     */
    public void setAnonymousExecution(boolean anonymousExecution) {
        this.anonymousExecution = anonymousExecution;
        initDefaultExecutionQueryInterval();
    }

    // Falls back to the execution mode's default only when no interval was set
    public void initDefaultExecutionQueryInterval() {
        if (executionQueryIntervalMS == null) {
            // Anonymous mode uses the 10 s default, otherwise the 30 s default, both scaled by
            // MILLIS_IN_SEC.
            executionQueryIntervalMS = (this.anonymousExecution)
                    ? (ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT * Constants.MILLIS_IN_SEC)
                    : (COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT * Constants.MILLIS_IN_SEC);
        }
    }

    /**
     * Replaces the Lombok getter. It writes the field on first read, so it is never null after a
     * call.
     */
    public Integer getExecutionQueryIntervalMS() {
        initDefaultExecutionQueryInterval();
        return executionQueryIntervalMS;
    }

    public static class FootprintsSettingsPropValueConverter extends TypePropertyConverter<FootprintsSettings> {

        public FootprintsSettingsPropValueConverter(String attrsName, FootprintsSettings footprintsSettings) {
            super(attrsName, footprintsSettings);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(toStringAttr("footprintsBufferThresholdMb", getValue().getFootprintsBufferThresholdMb()));
            strBuilder.append(toStringAttr("footprintsCollectIntervalMS", getValue().getFootprintsCollectIntervalMS()));
            strBuilder.append(toStringAttr("footprintsEnableV6", getValue().isFootprintsEnableV6()));
            // Reading through the getter fills in the default as a side effect, so rendering can
            // change the object's state.
            strBuilder.append(toStringAttr("executionQueryIntervalMS", getValue().getExecutionQueryIntervalMS()));
            strBuilder.append(toStringAttr("footprintsSendIntervalMS", getValue().getFootprintsSendIntervalMS()));
            strBuilder.append(toStringAttr("sendInitFootprints", getValue().isSendInitFootprints()));
            strBuilder.append(toStringAttr("sendFootprints", getValue().isSendFootprints()));
            strBuilder.append(toStringAttr("sendFootprintsByTimer", getValue().isSendFootprintsByTimer()));
            strBuilder.append(toStringAttr("footprintsQueueSize", getValue().getFootprintsQueueSize()));
            strBuilder.append(toStringAttr("anonymousExecution", getValue().isAnonymousExecution()));

            return strBuilder.toString();
        }
    }

}
