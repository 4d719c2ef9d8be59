/*
 * Footprints tuning values with defaults, where second-based constants become millisecond fields
 * by multiplying with MILLIS_IN_SEC. The execution query interval stays null until
 * setAnonymousExecution, its getter or the nested converter fills it, picking 10 s for anonymous
 * and 30 s for colored execution. Lombok supplies the remaining accessors, and clone is shallow.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import static io.velradex.onpremise.agents.java.footprints.config.ConfigurationData.MILLIS_IN_SEC;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class FootprintsSettings implements Cloneable {

	public static int BUFFER_THRESHOLD_MB_DEFAULT = 10;

	public static int COLLECTION_INTERVAL_SECS_DEFAULT = 10;

	public static int ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 10;
	public static int COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 30;

	public static int SEND_INTERVAL_SECS_DEFAULT = 10;

	public static int QUEUE_SIZE_DEFAULT = 10;

	private boolean footprintsEnableV6 = false;

	private int footprintsBufferThresholdMb = BUFFER_THRESHOLD_MB_DEFAULT;
	/**
	 * Computed per instance from the static defaults at construction, e.g. 10 × MILLIS_IN_SEC;
	 * changing a static default later affects only new instances.
	 */
	private int footprintsCollectIntervalMS = COLLECTION_INTERVAL_SECS_DEFAULT * MILLIS_IN_SEC;
	private int footprintsSendIntervalMS = SEND_INTERVAL_SECS_DEFAULT * MILLIS_IN_SEC;

	private boolean sendInitFootprints = true;

	private boolean sendFootprints = true;

	private int footprintsQueueSize = QUEUE_SIZE_DEFAULT;
	/**
	 * Null means not yet resolved; the value chosen depends on anonymousExecution at the moment of
	 * resolution.
	 */
	private Integer executionQueryIntervalMS;
	private boolean anonymousExecution = true;

	public static class FootprintsSesstingsPropValueConverter extends TypePropertyConverter<FootprintsSettings> {

		public FootprintsSesstingsPropValueConverter(String name, FootprintsSettings value) {
			super(name, value);
		}

		@Override
		protected String convertAttrs() {
			StringBuilder builder = new StringBuilder();
			builder.append(toStringAttr("footprintsBufferThresholdMb", getValue().getFootprintsBufferThresholdMb()));
			builder.append(toStringAttr("footprintsCollectIntervalMS", getValue().getFootprintsCollectIntervalMS()));
			builder.append(toStringAttr("footprintsEnableV6", getValue().isFootprintsEnableV6()));
			// Uses the getter, so printing the settings fills a still-null interval with its
			// default.
			builder.append(toStringAttr("executionQueryIntervalMS", getValue().getExecutionQueryIntervalMS()));
			builder.append(toStringAttr("footprintsSendIntervalMS", getValue().getFootprintsSendIntervalMS()));
			builder.append(toStringAttr("sendInitFootprints", getValue().isSendInitFootprints()));
			builder.append(toStringAttr("sendFootprints", getValue().isSendFootprints()));
			builder.append(toStringAttr("footprintsQueueSize", getValue().getFootprintsQueueSize()));
			builder.append(toStringAttr("anonymousExecution", getValue().isAnonymousExecution()));
			return builder.toString();
		}

	}

	@Override
	protected FootprintsSettings clone() throws CloneNotSupportedException {

		// A shallow copy is enough because every field is a primitive or an immutable Integer.
		return (FootprintsSettings) super.clone();

	}

	/**
	 * Once the interval is set, switching mode no longer changes it: calling the getter first
	 * stores 10 × MILLIS_IN_SEC, and a later setAnonymousExecution(false) keeps that value.
	 */
	public void setAnonymousExecution(boolean value) {
		this.anonymousExecution = value;
		initDefaultExecutionQueryInterval();
	}

	public void initDefaultExecutionQueryInterval() {
		if (executionQueryIntervalMS == null) {
			executionQueryIntervalMS = this.anonymousExecution ?
					ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT * MILLIS_IN_SEC :
					COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT * MILLIS_IN_SEC ;
		}
	}

	public Integer getExecutionQueryIntervalMS() {
		initDefaultExecutionQueryInterval();
		return executionQueryIntervalMS;
	}
}
