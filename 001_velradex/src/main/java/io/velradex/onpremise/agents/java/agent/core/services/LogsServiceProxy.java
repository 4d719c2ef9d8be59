/*
 * Sends log files to the log submission service, one POST per file, each stamped with the current
 * configuration's customer, app, module, branch, build and environment identity plus the last
 * recorded error. submitLogs is the entry point: it checks the send-logs feature flag and the
 * list, points the shared JsonClient at the URL, sets the token when one exists, initializes the
 * client, then submits each file in order. The configuration is replaced by onConfigurationChanged
 * and read anew on each call. The ErrorsManager is shared state: a failed file sets its last
 * error, and a successful one clears it.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.java.agent.core.IConfigurationListener;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import io.velradex.onpremise.agents.java.agent.core.entities.LogFileData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.SubmitLogsRequest;

import java.util.List;

/**
 *
 * Proxy for services/logsubmission/
 *
 */
public class LogsServiceProxy implements IConfigurationListener
{
    /**
     * Replaced as a whole on configuration change; every request and URL reads from whichever
     * instance is current at call time.
     */
    private ConfigurationData configurationData;

    private ILogger log;

    private JsonClient jsonClient;

    private ErrorsManager errorsManager;

    public LogsServiceProxy(ConfigurationData config, ILogger log, JsonClient jsonClient, ErrorsManager errorsManager)
    {
        this.configurationData = config;
        this.log = log;
        this.jsonClient = jsonClient;
        this.errorsManager = errorsManager;
    }

    private SubmitLogsRequest createSubmitLogsRequest(LogFileData log)
    {
        SubmitLogsRequest request = new SubmitLogsRequest();

        request.setLog(log);
        request.setCustomerId(this.configurationData.getCustomerId());
        request.setAppName(this.configurationData.getAppName());
        request.setModuleName(this.configurationData.getModuleName());
        request.setUniqueModuleId(this.configurationData.getUniqueModuleId());
        request.setBranch(this.configurationData.getBranchName());
        request.setBuild(this.configurationData.getBuildName());
        request.setCreationTime(System.currentTimeMillis());
        // The environment section is filled on the object the request already holds. lastError
        // carries the error left by an earlier failed submission: if file one fails, file two
        // reports that error, and file two's success then clears it.
        EnvironmentData environmentData = request.getEnvironment();
        environmentData.setEnvironmentName(this.configurationData.getEnvironmentName());
        environmentData.setLabId(this.configurationData.getLabId());
        environmentData.setTestStage(this.configurationData.getTestStage());
        environmentData.setLastError(this.errorsManager.getLastErrorAsString());

        return request;
    }

    /**
     * A token selects the v2 path, otherwise v1; for a server value S with a token set, the URL is
     * S followed by /v2/logsubmission/.
     */
    private String createServiceUrl(ConfigurationData configurationData) {
        if (this.configurationData.getToken() != null) {
            return configurationData.getServer() + "/v2/logsubmission/";
        } else {
            return configurationData.getServer() + "/v1/logsubmission/";
        }
    }

    public void submitLogs(List<LogFileData> logFiles)
    {
        if(!this.configurationData.getFeaturesData().isEnableSendLogs())
        {
            log.info("submitLogs: Sending disabled.");
            return;
        }

        if(logFiles == null || logFiles.isEmpty())
        {
            log.info("submitLogs: Nothing to send.");
            return;
        }

        String serviceUrl = createServiceUrl(this.configurationData);
        jsonClient.setServiceUrl(serviceUrl);

        // A null token leaves whatever token the client already holds untouched.
        if(this.configurationData.getToken() != null)
        {
            jsonClient.setToken(this.configurationData.getToken());
        }
        jsonClient.init();

        // Failures are caught per file, so one failed POST does not stop the remaining files.
        for(LogFileData logFile : logFiles)
        {
            performLogSubmission(logFile);
        }
    }

    private void performLogSubmission(LogFileData logFile)
    {
        SubmitLogsRequest submitLogsRequest = createSubmitLogsRequest(logFile);
        JsonRequest<Void> jsonRequest = new JsonRequest<>();
        jsonRequest.setRequestObject(submitLogsRequest);

        try
        {
            log.info("[TO LS] - Submitting logs");
            sendRequest(jsonRequest);
            log.info("[FROM LS] - Done submitting logs.");
            this.errorsManager.clear();
        }
        catch (Exception e)
        {
            log.error("Failed while trying to submit logs. Error:", e);
            this.errorsManager.setLastErrorAsString(e);
        }
    }

    /**
     * Protected and holding only the POST, so a subclass can override how the request is sent.
     */
    protected void sendRequest(JsonRequest<Void> jsonRequest)
    {
        this.jsonClient.postRequest(jsonRequest);
    }

    public void setConfigurationData(ConfigurationData configurationData)
    {
        this.configurationData = configurationData;
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration)
    {
        this.setConfigurationData(configuration);
    }
}
