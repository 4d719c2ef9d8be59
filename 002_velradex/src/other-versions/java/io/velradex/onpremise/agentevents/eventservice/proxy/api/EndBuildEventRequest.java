/*
 * Holds the data sent when a build ends: customer, application, build and branch identifiers plus
 * an EventStatus carrying a success flag, duration and message, with each field mapped by Jackson
 * to a fixed JSON key.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.EqualsAndHashCode;
import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.lombok.Setter;

@EqualsAndHashCode
@Getter
@Setter
public class EndBuildEventRequest {
	@JsonProperty("customerId")
	private String customerId;
	@JsonProperty("appName")
	private String appName;
	@JsonProperty("build")
	String build;
	@JsonProperty("branch")
	String branch;
	/**
	 * Serialized under the JSON key status, not under the field name eventStatus.
	 */
	@JsonProperty("status")
	EventStatus eventStatus;

	public EndBuildEventRequest(String customerId, String appName, String build, String branch, EventStatus eventStatus) {
		this.customerId = customerId;
		this.appName = appName;
		this.build = build;
		this.branch = branch;
		this.eventStatus = eventStatus;
	}
	
	@Override
	public String toString() {
		return String.format("EndBuildEventRequest (customerId=%s, appName=%s, build=%s, branch=%s, eventStatus=%s)",
				customerId, appName, build, branch, eventStatus);
	}
	
	@Data
	public static class EventStatus {
		@JsonProperty("success")
		boolean success;
		@JsonProperty("duration")
		long duration;
		@JsonProperty("message")
		String message;

		public EventStatus(boolean success, long duration, String message) {
			this.success = success;
			this.duration = duration;
			this.message = message;
		}
	}
}
