/*
 * Holds the end-of-build report for one build and branch of a customer's app, with a nested status
 * giving success, duration and message. Jackson annotations fix the JSON keys, and Lombok @Data
 * supplies the accessors.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class EndBuildEventRequest {

    @JsonProperty("customerId") private  String customerId;
    @JsonProperty("appName") private  String appName;
    @JsonProperty("build") String build;
    @JsonProperty("branch") String branch;
    /**
     * The JSON key is "status", not the field name, so the serialized payload nests the success,
     * duration and message object under "status".
     */
    @JsonProperty("status") EventStatus eventStatus;

    public EndBuildEventRequest(String customerId, String appName, String build, String branch, EventStatus eventStatus) {
        this.customerId = customerId;
        this.appName = appName;
        this.build = build;
        this.branch = branch;
        this.eventStatus = eventStatus;
    }

    @Override
    public String toString(){
        // Overrides the Lombok-generated toString with a fixed format, such as
        // "EndBuildEventRequest (customerId=c1, appName=shop, build=42, branch=main,
        // eventStatus=...)".
        return String.format("EndBuildEventRequest (customerId=%s, appName=%s, build=%s, branch=%s, eventStatus=%s)", customerId,
                            appName, build, branch, eventStatus);
    }

    @Data
    public static  class EventStatus {
        @JsonProperty("success") boolean success;
        @JsonProperty("duration") long duration;
        @JsonProperty("message") String message;

        public EventStatus(boolean success, long duration, String message) {
            this.success = success;
            this.duration = duration;
            this.message = message;
        }
    }
}
