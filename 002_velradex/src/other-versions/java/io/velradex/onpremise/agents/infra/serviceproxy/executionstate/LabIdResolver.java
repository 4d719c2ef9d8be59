/*
 * Chooses the lab id used in execution requests.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Resolves the labId, falling back to the build session id, then the app name, then a default value.
 */
public class LabIdResolver {

    public static final String DEFAULT_LAB_ID = "DefaultLabId";

    /**
     * buildSessionData must not be null, because its id and app name are read before any check.
     */
    public static String resolve(BuildSessionData buildSessionData, String labId) {
        String buildSessionId = buildSessionData.getBuildSessionId();
        String appName = buildSessionData.getAppName();
        return resolve(buildSessionId, appName, labId);
    }

    /**
     * Returns the first value that passes StringUtils.isNotEmpty. For example, if labId fails and
     * buildSessionId bs-7 passes, the result is bs-7, and if all three fail it is DEFAULT_LAB_ID.
     */
    public static String resolve(String buildSessionId, String appName, String labId) {
        if (StringUtils.isNotEmpty(labId)) {
            return labId;
        }
        if (StringUtils.isNotEmpty(buildSessionId)) {
            return buildSessionId;
        }
        if (StringUtils.isNotEmpty(appName)) {
            return appName;
        }
        return DEFAULT_LAB_ID;
    }
}
