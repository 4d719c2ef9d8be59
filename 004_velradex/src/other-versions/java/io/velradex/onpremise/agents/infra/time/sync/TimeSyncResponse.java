/*
 * Maps the clock sync reply's JSON fields your_time, current_time and offset onto longs, with
 * Lombok accessors and a readable toString.
 */
package io.velradex.onpremise.agents.infra.time.sync;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class TimeSyncResponse {

	@JsonProperty("your_time")
	long yourTime;

	@JsonProperty("current_time")
	long currentTime;

	@JsonProperty("offset")
	long offset;

	@Override
	public String toString() {
		return "TimeSyncResponse{" +
				"yourTime=" + yourTime +
				", currentTime=" + currentTime +
				", offset=" + offset +
				'}';
	}
}
