/*
 * Lombok @Data request body that carries one log file with the customer, app, module, branch,
 * build and environment it came from.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.LogFileData;
import lombok.Data;

/**
 * Request body of the log submission service: one log file.
 */
@Data
public class SubmitLogsRequest {
    private String customerId;
    private String appName;
    private String moduleName;
    private String uniqueModuleId;
    private String branch;
    private String build;
    /**
     * Unlike the events request, this stays zero unless a caller sets it.
     */
    private long creationTime;
    private LogFileData log;
    private EnvironmentData environment = new EnvironmentData();
}
