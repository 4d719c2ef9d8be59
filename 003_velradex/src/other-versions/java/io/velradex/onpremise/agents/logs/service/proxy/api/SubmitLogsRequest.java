/*
 * JSON body for one log submission: customer id, app name, an environment block, the log payload
 * and a creation time. The creation time is captured in milliseconds when the object is built and
 * is kept out of serialization directly. getCreatedAt publishes it as a formatted string under the
 * name createdAt. The four-argument constructor always creates the environment block, even when
 * the lab id is null.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.text.SimpleDateFormat;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
public class SubmitLogsRequest {

    @Getter
    private String customerId = null;
    @Getter
    private String appName = null;
    @Getter
    private LogEnvironmentData environment = null;
    @Getter
    private LogData log = null;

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
    public String getCreatedAt(){
        String DATE_FORMAT = "yyyy-MMM-dd HH:mm:ss";
        // A new formatter is built on each call. It uses the JVM's default time zone and locale,
        // so the MMM month abbreviation depends on that locale.
        return new SimpleDateFormat(DATE_FORMAT).format(createdAt);
    }


    /**
     * Inner class holding environment information
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class LogEnvironmentData {
        /**
         * Serialized under the name environmentName rather than labId.
         */
        @JsonProperty("environmentName")
        private String labId = null;

        public LogEnvironmentData(String labId) {
            this.labId = labId;
        }

        /**
         * Not stored in a field. As a public getter, Jackson emits it as machineName and looks it
         * up again on each serialization.
         */
        public String getMachineName() {
            return JvmEnvInfoCollector.getMachineName();
        }

    }


}
