/*
 * Picks the lab id an execution request is sent under: the first non-empty of an explicit lab id,
 * the build session id and the app name, or a fixed default when all three are empty.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class LabIdResolver {

    public static final String DEFAULT_LAB_ID = "DefaultLabId";


    public static String resolve(BuildSessionData buildSessionData, String labId) {
        // Without a session, only the explicit lab id or the default can be chosen.
        if (buildSessionData == null)  {
            return LabIdResolver.resolve("", "", labId);
        }
        return LabIdResolver.resolve(buildSessionData.getBuildSessionId(), buildSessionData.getAppName(), labId);
    }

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
