/*
 * Declares a lookup of the active build session data for a lab id.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.labids;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;

public interface LabIdsServiceProxy {

    BuildSessionData getBuildSessionData(String labId);
}
