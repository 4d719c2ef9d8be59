/*
 * Sends one numbered part of a partial build mapping to the server as an HTTP POST and reports
 * whether the status was OK. sendBuildScanData runs four steps in order: it builds the request
 * body from the scanned class signatures, wraps it in a request with a part-specific URL, posts it
 * with retry, and reads the status. The base metadata and the git file lookup are computed once in
 * the constructor and reused for every part. Each part copies the base metadata and adds its own
 * part id, and class paths are rewritten in place before sending.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.exception.BuildScanServiceProxyException;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model.BuildMappingResponse;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.BuildScanData;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.ClassMappingBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.MetaDataBuilder;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildScanDataServiceProxy extends SLServiceProxy {

	private static final Logger LOG = LogFactory.getLogger(BuildScanDataServiceProxy.class);

	public static final String PARTIAL_BUILDMAPPING = "partial-buildmapping";
	private static final String BUILD_SESSIONS = "build-sessions";
	private static final String MODULES = "modules";
	private static final String PARTS = "parts";
	private static final String AGENT_ID = "agentId";
	private static final String LAB_ID = "labId";
	private static final String PART_ID = "partId";

	private final ScanModeArguments scanModeArguments;
	private final GitFilesLookup gitFilesLookup;

	/**
	 * Metadata common to every part, built once; requests never change it directly because each
	 * one works on a copy.
	 */
	private final Map<String, Object> baseMeta;
	private final String buildSessionId;
	private final String labId;

	public BuildScanDataServiceProxy(String token, String server, String proxyConfig, ScanModeArguments scanModeArguments,
									 GitController gitController) {
		super(token, server, proxyConfig);
		this.scanModeArguments = scanModeArguments;
		this.baseMeta = createBaseBuildMappingRequestMeta(scanModeArguments);
		this.buildSessionId = scanModeArguments.getBuildSessionId();
		this.labId = null;
		// The git lookup is collected once per proxy; with no git controller every path falls back
		// to the workspace prefix.
		this.gitFilesLookup = gitController != null ? gitController.collectFilesLookup() : null;
	}

	@Override
	public String getTag() {
		return this.getClass().getName();
	}

	/**
	 * Each step works on the previous step's result, so a failed precondition in preparation stops
	 * the chain before any request is posted.
	 */
	public Try<Boolean> sendBuildScanData(BuildScanData buildScanData, int partNum) {
		return Try.of(() -> prepareRequestData(buildScanData, partNum))
				.map(req -> prepareRequest(req, partNum))
				.map(this::sendPostRequest)
				.map(this::extractResultData);
	}

	private BuildMappingRequest prepareRequestData(BuildScanData buildScanData, int partNum) {
		Preconditions.checkNotNull(buildScanData, "cannot send null scan data");

		// Parts are numbered from 1; zero or negative numbers are rejected before any mapping work
		// starts.
		if (partNum < 1) {
			throw new BuildScanServiceProxyException("part number must be >= 1");
		}

		List<HashedClassData> classMapping = prepareBuildMappingRequestMappings(buildScanData);

		// An empty mapping is refused before any path rewriting or network call takes place.
		if (classMapping.isEmpty()) {
			throw new BuildScanServiceProxyException("posting build maps for empty scans isn't allowed");
		}

		// Paths are rewritten on the mapping objects themselves before they go into the request.
		updateFilesPhysicalPath(classMapping);
		Map<String, Object> meta = prepareBuildMappingRequestMeta(partNum);

		return new BuildMappingRequest(meta, null, classMapping, scanModeArguments.getIntegBuildDependencies());
	}

	private void updateFilesPhysicalPath(List<HashedClassData> classMapping) {
		for (HashedClassData fileData : classMapping) {
			updatePhysicalPath(fileData);
		}
	}

	private void updatePhysicalPath(HashedClassData fileData) {
		// A match in the git lookup takes priority and returns early; otherwise the path is
		// prefixed with the workspace.
		if (gitFilesLookup != null) {
			String resolvedGitPath = gitFilesLookup.getMatchingFile(fileData.getPhysicalPath());
			if (resolvedGitPath != null) {
				LOG.debug("Scanned file '{}' found in gitFilesLookup '{}'", fileData.getPhysicalPath(), resolvedGitPath);
				fileData.setPhysicalPath(resolvedGitPath);
				return;
			}
		}

		// For example, workspace /ws and path com/a/B.java become /ws/com/a/B.java where the
		// separator is a slash.
		String fullPhysicalPath = scanModeArguments.getWorkspacePath() + File.separator + fileData.getPhysicalPath();
		fileData.setPhysicalPath(fullPhysicalPath);
	}


	private SLHttpRequest<BuildMappingResponse> prepareRequest(BuildMappingRequest buildMappingRequest, int partNum) {
		Preconditions.checkNotNull(buildMappingRequest, "cannot prepare a request of a null build-mapping");
		String url = buildRequestUrl(partNum);
		SLHttpRequest<BuildMappingResponse> request = new SLHttpRequest<>(getTag(), url, buildMappingRequest, BuildMappingResponse.class);
		// The body is posted as an octet stream rather than as the request's default content type.
		request.setContentType(SLHttpRequest.RequestContentType.APPLICATION_OCTET_STREAM);
		return request;
	}

	private String buildRequestUrl(int partNum) {
		UrlBuilder urlBuilder = new UrlBuilder().withHost(this.getServer());
		if (StringUtils.isNotEmpty(this.scanModeArguments.getModuleName())) {
			// With module core, session s1 and part 2, the path segments are
			// v5/agents/partial-buildmapping/build-sessions/s1/modules/core/parts/2; without a
			// module the modules segments are left out.
			urlBuilder.withPath("v5", "agents", PARTIAL_BUILDMAPPING, BUILD_SESSIONS, buildSessionId, MODULES, this.scanModeArguments.getModuleName(), PARTS, String.valueOf(partNum));
		} else {
			urlBuilder.withPath("v5", "agents", PARTIAL_BUILDMAPPING, BUILD_SESSIONS, buildSessionId, PARTS, String.valueOf(partNum));
		}
		// The agent id goes in the query string, while the part number goes both in the path and
		// in the metadata.
		urlBuilder.withQueryParam(AGENT_ID, AgentId.getAgentId());
		return urlBuilder.build();
	}

	SLHttpResult<BuildMappingResponse> sendPostRequest(SLHttpRequest<BuildMappingResponse> request) {
		return getHttpClient().sendPostRetry(request);
	}

	boolean extractResultData(SLHttpResult<BuildMappingResponse> response) {
		// true only when the result reports an OK status code; any other status yields false
		// rather than an error.
		return response.isStatusCodeOk();
	}

	List<HashedClassData> prepareBuildMappingRequestMappings(BuildScanData buildScanData) {
		ClassMappingBuilder mapper = new ClassMappingBuilder();
		return mapper.build(buildScanData.getClassSignatures());
	}

	private Map<String, Object> createBaseBuildMappingRequestMeta(ScanModeArguments scanArguments) {
		Preconditions.checkNotNull(scanArguments, "cannot create request mapping meta out of null scan args");

		MetaDataBuilder metaDataBuilder = new MetaDataBuilder(scanArguments);

		Map<String, Object> meta = metaDataBuilder.build();
		if (labId != null)
			meta.put(LAB_ID, labId);

		LOG.debug("created base meta data:\n{}", ToStringFormatter.MetaDataFormatter.toStringMetaDataCompact(meta));
		return meta;
	}

	private Map<String, Object> prepareBuildMappingRequestMeta(int partNum) {
		// Copying keeps one part's part id out of the shared base map, so later parts start from
		// clean metadata.
		Map<String, Object> meta = new HashMap<>(baseMeta);

		// The part id is stored as a string, e.g. part 3 becomes "3".
		meta.put(PART_ID, String.valueOf(partNum));
		return meta;
	}
}
