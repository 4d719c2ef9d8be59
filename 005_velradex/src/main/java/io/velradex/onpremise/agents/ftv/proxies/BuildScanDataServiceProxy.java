/*
 * Uploads one numbered part of a build scan to the server as a partial build mapping and reports
 * whether the server accepted it. sendBuildScanData runs four package-private steps in order
 * through Try. First it turns the scan's class signatures and sl.* environment properties into a
 * BuildMappingRequest. Then it wraps that request in an octet-stream POST to the part's URL, sends
 * it with the retrying HTTP client, and reduces the result to a boolean. The part number goes into
 * both the URL path and the request metadata, so the two always agree.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.ClassMappingBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.MetaDataBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model.BuildMappingResponse;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuildScanDataServiceProxy extends FtvServiceProxy {

    public BuildScanDataServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    /**
     * The tag is the runtime class name, so a subclass would tag its requests with its own name.
     */
    @Override
    public String getTag() {
        return getClass().getName();
    }

    /**
     * Example: partNum 3 posts to
     * .../partial-buildmapping/build-sessions/{sl.buildSessionId}/parts/3?agentId=... with meta
     * partId "3". The result is true when the server answers with an OK status.
     */
    public Try<Boolean> sendBuildScanData(BuildScanData buildScanData, int partNum) {
        return Try.of(() -> prepareRequestData(buildScanData, partNum))
                .map(req -> prepareRequest(req, partNum))
                .map(this::sendPostRequest)
                .map(this::extractResultData);
    }

    /**
     * Input is rejected before any request is built in three cases: null scan data, a part number
     * below 1 (parts count from 1, so 0 fails), and a scan whose signatures map to no classes.
     */
    BuildMappingRequest prepareRequestData(BuildScanData buildScanData, int partNum) {
        Assert.notNull(buildScanData, "cannot send null scan data");
        if (partNum < 1) {
            throw new BuildScanDataServiceProxyException("part number must be >= 1");
        }
        List<HashedClassData> classMapping = prepareBuildMappingRequestMappings(buildScanData);
        if (classMapping.isEmpty()) {
            throw new BuildScanDataServiceProxyException("posting build maps for empty scans isn't allowed");
        }
        // Scan arguments are built before the metadata because both the metadata builder and the
        // integration build dependencies passed below come from them.
        ScanModeArguments scanArguments = prepareBuildMappingRequestMetaScanModeArguments();

        Map<String, Object> meta = prepareBuildMappingRequestMeta(partNum, scanArguments);

        return new BuildMappingRequest(meta, null, classMapping, scanArguments.getIntegBuildDependencies());
    }

    /**
     * The build session id and the agent id are read at call time. The part number becomes the
     * last path segment, after "parts".
     */
    SLHttpRequest<BuildMappingResponse> prepareRequest(BuildMappingRequest buildMappingRequest, int partNum) {
        Assert.notNull(buildMappingRequest, "cannot prepare a request of a null build-mapping");
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "partial-buildmapping", "build-sessions",
                        agentEnv.getProperty("sl.buildSessionId"), "parts", String.valueOf(partNum))
                .withQueryParam("agentId", AgentId.getAgentId())
                .build();
        SLHttpRequest<BuildMappingResponse> request = new SLHttpRequest<>(getTag(), url, buildMappingRequest, BuildMappingResponse.class);
        // Marks the body as an octet stream for this endpoint.
        request.setContentType(SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM);
        return request;
    }

    SLHttpResult<BuildMappingResponse> sendPostRequest(SLHttpRequest<BuildMappingResponse> request) {
        return getHttpClient().sendPostRetry(request);
    }

    /**
     * Any non-OK status yields false rather than an exception, so callers must check the boolean.
     */
    boolean extractResultData(SLHttpResult<BuildMappingResponse> response) {
        return response.isStatusCodeOk();
    }

    List<HashedClassData> prepareBuildMappingRequestMappings(BuildScanData buildScanData) {
        // A new builder is created on each call, so no mapping state is shared between parts.
        ClassMappingBuilder mapper = new ClassMappingBuilder();
        return mapper.build(buildScanData.getClassSignatures());
    }

    /**
     * labId and partId are added after the builder runs, so they replace any entries of the same
     * name that it produced. This requires the builder's map to accept puts. partNum 3 is stored
     * as the string "3".
     */
    Map<String, Object> prepareBuildMappingRequestMeta(int partNum, ScanModeArguments scanArguments) {
        Assert.notNull(scanArguments, "cannot create request mapping meta out of null scan args");
        MetaDataBuilder metaDataBuilder = new MetaDataBuilder(scanArguments);
        Map<String, Object> meta = metaDataBuilder.build();
        meta.put("labId", agentEnv.getProperty("sl.labId"));
        meta.put("partId", String.valueOf(partNum));
        return meta;
    }

    /**
     * Assembles SCAN-mode arguments from sl.* environment properties, with every other position
     * fixed. Boolean.parseBoolean makes sl.recursive true only for the text "true" in any letter
     * case, and false for a null or any other value.
     */
    ScanModeArguments prepareBuildMappingRequestMetaScanModeArguments() {
        return new ScanModeArguments(ModesOptions.ExecMode.SCAN,
                new BaseBuildModeArguments.BuildGeneralAttributes(
                        agentEnv.getProperty("sl.token"), null,
                        agentEnv.getProperty("sl.buildSessionId"),
                        null,
                        agentEnv.getProperty("sl.proxy")),
                agentEnv.getProperty("sl.server"),
                agentEnv.getProperty("sl.customerId"),
                agentEnv.getProperty("sl.workspace"),
                agentEnv.getProperty("sl.branchName"),
                agentEnv.getProperty("sl.buildName"),
                agentEnv.getProperty("sl.appName"),
                null,
                null,
                Boolean.parseBoolean(agentEnv.getProperty("sl.recursive")),
                agentEnv.getProperty("sl.includes"),
                agentEnv.getProperty("sl.excludes"),
                null,
                null,
                false,
                null,
                null,
                true,
                null,
                null,
                null,
                null,
                0,
                null,
                null,
                new ArrayList()
        );
    }

}
