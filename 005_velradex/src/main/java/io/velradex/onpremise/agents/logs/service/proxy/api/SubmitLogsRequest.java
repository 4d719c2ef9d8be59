/*
 * Builds the JSON body for a log upload: customer id, app name, an environment block and the log
 * payload, plus a creation time. The time is captured when the object is built and serialized only
 * as a formatted string through the getter. Both constructors create an environment object, even
 * when the lab id is null, so that field is never null after construction.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.text.SimpleDateFormat;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The request for submitting logs to SL backend
 *
 */
@Data
@NoArgsConstructor
public class SubmitLogsRequest {

	private String customerId;
	private String appName;
	private LogEnvironmentData environment;
	private LogData log;
	@JsonIgnore
    private long createdAt = System.currentTimeMillis();

	public SubmitLogsRequest(String customerId, String appName, LogData log) {
		this(customerId, appName, null, log);
	}

	public SubmitLogsRequest(String customerId, String appName, String labId, LogData log) {
		this.customerId = customerId;
		this.appName = appName;
		this.log = log;
		this.environment = new LogEnvironmentData(labId);
	}
	
	@JsonProperty("createdAt")
	public String getCreatedAt() {
		final String DATE_FORMAT = "yyyy-MMM-dd HH:mm:ss"; 
		// Formatted with the JVM default time zone and locale, so the three-letter month name
		// follows the locale.
		return new SimpleDateFormat(DATE_FORMAT).format(createdAt);
    }
	
	@Getter
	@Setter
	@NoArgsConstructor
	public static class LogEnvironmentData {

		/**
		 * Serialized under the key environmentName rather than labId.
		 */
		@JsonProperty(value="environmentName")
		private String labId;

		public LogEnvironmentData(String labId) {
			this.labId = labId;
		}

		/**
		 * As a public getter it adds a machineName key to the environment JSON, read at
		 * serialization time.
		 */
		public String getMachineName() {
			return JvmEnvInfoCollector.getMachineName();
		}
		
	}
}
