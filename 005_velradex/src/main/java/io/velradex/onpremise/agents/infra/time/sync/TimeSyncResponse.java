/*
 * Jackson-mapped body of a clock-sync reply, binding the JSON keys your_time, current_time and
 * offset to long fields, with accessors generated by Lombok @Data.
 */
package io.velradex.onpremise.agents.infra.time.sync;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;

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
