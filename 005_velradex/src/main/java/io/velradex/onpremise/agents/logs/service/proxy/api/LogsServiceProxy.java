package io.velradex.onpremise.agents.logs.service.proxy.api;

/**
 * Sends the agent's log lines to the VelraDex server.
 */
public interface LogsServiceProxy {

    boolean sendLogs(String customerId, String appName, LogData log);

    /**
     * The same as above, but also naming a lab id.
     */
    boolean sendLogs(String customerId, String appName, String labId, LogData log);
}
