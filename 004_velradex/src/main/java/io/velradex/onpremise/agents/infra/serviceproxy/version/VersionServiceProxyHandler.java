/*
 * Talks to the upgrade server about agent versions: it asks which version is recommended for a
 * component, and it downloads an agent file to a local path. The token, server and proxy from the
 * upgrade configuration go to the base proxy at construction. The same server, together with the
 * customer, app, branch and environment values, forms the version query. Downloads go through one
 * download task, built once with this proxy as its owner and reused on every call.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class VersionServiceProxyHandler extends SLServiceProxy implements VersionServiceProxy {
    private static final String RECOMMENDED = "recommended";

    private final UpgradeConfiguration upgradeConfiguration;
    private final FileDownloadTask downloadAgentTask;

    public VersionServiceProxyHandler(UpgradeConfiguration upgradeConfiguration) {
        super(upgradeConfiguration.getToken(), upgradeConfiguration.getServer(), upgradeConfiguration.getProxy());
        this.upgradeConfiguration = upgradeConfiguration;
        // The task is created once and given this proxy, so every download made through this
        // handler shares the same task and its input.
        downloadAgentTask = new FileDownloadTask(this);
    }

    @Override
    public GetVersionResponse getRecommendedVersion(String componentName) {
        String serverUrl = createUrlToGetRecommendedVersion(componentName);

        // The request is tagged with getTag and asks for the body as GetVersionResponse; whatever
        // object the result holds is returned.
        SLHttpResult<GetVersionResponse> upgradeResponse =  getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), serverUrl, GetVersionResponse.class));
        return upgradeResponse.getResponseObject();
    }

    private String createUrlToGetRecommendedVersion(String componentName) {
        // For component "x" this gives the path v2/agents/x/recommended on the configured server,
        // followed by the customerId, appName, branch and envName query parameters.
        return new UrlBuilder()
                .withHost(upgradeConfiguration.getServer())
                .withPath("v2", "agents", componentName, RECOMMENDED)
                .withQueryParam("customerId", upgradeConfiguration.getCustomerId())
                .withQueryParam("appName", upgradeConfiguration.getAppName())
                .withQueryParam("branch", upgradeConfiguration.getBranchName())
                .withQueryParam("envName", upgradeConfiguration.getEnvironmentName())
        .build();
    }


    @Override
    public boolean downloadAgent(String urlToAgent, String destFile) {
        // Input is set on the shared task before it runs, so these two steps must stay in this
        // order for each download.
        downloadAgentTask.setInputArgs(new FileDownloadTask.FileDownloadInput(urlToAgent, destFile));
        return downloadAgentTask.executeDownload();
    }

    @Override
    public SLHttpClient getHttpClient() {
        return super.getHttpClient();
    }

    @Override
    public String getTag() {
        // Short tag attached to every request this proxy sends.
        return "RVS";
    }

}
