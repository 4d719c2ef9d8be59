/*
 * Builds the BuildSessionData for a session. When a build session id is present, it fetches the
 * stored data from the server through BuildSessionIdProxy. Non-empty local app, build and branch
 * names then override the server values, and so do package filters that differ from the defaults.
 * If the fetch returns null, or no id is given, the data is built only from local arguments, and
 * errors are printed for missing required values. All inputs are captured by the constructor, so
 * the result depends only on them and on the server reply.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;

public class BuildSessionManager {
    private String buildSessionId;
    private String appName;
    private String buildName;
    private String branchName;
    private UserMessageHelper userMessageHelper;
    private AdditionalArgumentsData additionalArgumentsData;
    private ILogger log;

    public BuildSessionManager(String buildSessionId, String appName, String buildName,
                                    String branchName, AdditionalArgumentsData additionalArgumentsData,
                                    UserMessageHelper userMessageHelper, ILogger log) {
        this.buildSessionId = buildSessionId;
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        this.additionalArgumentsData = additionalArgumentsData;
        this.userMessageHelper = userMessageHelper;
        this.log = log;
    }

    public BuildSessionData createBuildSessionData(
            String token, String server, String proxy) {
        // A null id and an empty id both take the local-only path.
        if (StringUtils.isNullOrEmpty(this.buildSessionId)) {
            return createBuildSessionDataWithoutBuildSessionId();
        }

        return createBuildSessionDataWithBuildSessionId(token, server, proxy);
    }

    private BuildSessionData createBuildSessionDataWithBuildSessionId(
            String token, String server, String proxy) {
        BuildSessionData buildSessionData = getConfigurationData(token, server, proxy);
        // A null server reply falls back to local arguments instead of failing.
        if (buildSessionData == null) {
            userMessageHelper.warn("Unable to get data from server with the provided build session id." +
                        " Trying to use current arguments.");
            return createBuildSessionDataWithoutBuildSessionId();
        }

        // Local names override server values only when non-empty; a null or empty local name keeps
        // the server's value.
        if (!isNullOrEmpty(this.appName))
            buildSessionData.setAppName(this.appName);
        if (!isNullOrEmpty(this.buildName))
            buildSessionData.setBuildName(this.buildName);
        if (!isNullOrEmpty(this.branchName))
            buildSessionData.setBranchName(this.branchName);

        // Changes the server's additional-params object in place rather than replacing it.
        if (additionalArgumentsData != null) {
            AdditionalArgumentsData currentAdditionalArguments = buildSessionData.getAdditionalParams();

            String value = additionalArgumentsData.getPackagesIncluded();
            String defaultVal = Constants.DEFAULT_INCLUDES;
            // A value equal to the default counts as not given. For example, includes "*" keeps
            // the server's includes, while "app.*" replaces them.
            if (!isNullOrDefaultValue(value, defaultVal))
                currentAdditionalArguments.setPackagesIncluded(value);

            value = additionalArgumentsData.getPackagesExcluded();
            defaultVal = Constants.DEFAULT_EXCLUDES;
            if (!isNullOrDefaultValue(value, defaultVal))
                currentAdditionalArguments.setPackagesExcluded(value);
        }

        return buildSessionData;
    }

    /**
     * True for null, for empty, or for exactly the default string; the comparison is
     * case-sensitive.
     */
    private boolean isNullOrDefaultValue(String value, String defaultVal) {
        return StringUtils.isNullOrEmpty(value) || value.equals(defaultVal);
    }

    private boolean isNullOrEmpty(String str) {
        return StringUtils.isNullOrEmpty(str);
    }

    /**
     * Copies local values as they are, even null. A missing includes or appName prints an error,
     * but the data is still returned.
     */
    private BuildSessionData createBuildSessionDataWithoutBuildSessionId() {
        BuildSessionData buildSessionData = new BuildSessionData();

        buildSessionData.setAppName(this.appName);
        buildSessionData.setBuildName(this.buildName);
        buildSessionData.setBranchName(this.branchName);

        if (this.additionalArgumentsData != null) {
            buildSessionData.setAdditionalParams(additionalArgumentsData);
            // This check runs only when additional arguments exist; with null arguments, no
            // includes error is printed.
            if (isNullOrEmpty(additionalArgumentsData.getPackagesIncluded())) {
                this.userMessageHelper.printError("Please provide 'includes' when 'buildSessionId' is not provided.");
            }
        }

        if (isNullOrEmpty(this.appName)) {
            this.userMessageHelper.printError("Please provide 'appName' when 'buildSessionId' is not provided.");
        }

        return buildSessionData;
    }

    /**
     * A new HTTP client and proxy are created on each call. A null return from here is what
     * triggers the fallback in createBuildSessionDataWithBuildSessionId.
     */
    private BuildSessionData getConfigurationData(String token, String server, String proxy) {
        ApacheHttpClient apacheHttpClient = new ApacheHttpClient();

        BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(apacheHttpClient, this.userMessageHelper, this.log);

        return buildSessionIdProxy.getBuildSessionDataByBuildSessionId(buildSessionId, token, server, proxy);
    }
}
