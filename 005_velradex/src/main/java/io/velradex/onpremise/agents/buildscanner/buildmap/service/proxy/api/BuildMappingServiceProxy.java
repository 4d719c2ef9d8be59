/*
 * Contract for delivering a build scan data object, returning whether sending succeeded.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;

public interface BuildMappingServiceProxy {
    boolean sendBuildScanData(BuildScanData buildScanData);
}
