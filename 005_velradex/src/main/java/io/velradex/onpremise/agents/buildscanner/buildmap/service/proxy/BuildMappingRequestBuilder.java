/*
 * Turns scan results into the BuildMappingRequest sent to the server. build converts the collected
 * class signatures with ClassMappingBuilder and rewrites each entry's physical path against the
 * git file lookup from GitController. It adds metadata from MetaDataBuilder and packs these with
 * the scan configuration and the integration build dependencies from the scan arguments. The git
 * lookup is collected only when at least one class was mapped. The workspace path from the
 * controller's configuration is the fallback prefix for files the lookup does not match.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.HashedClassData;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Build the request data which is used for sending the mapping to the server.
 *
 */

public class BuildMappingRequestBuilder {

    private static Logger LOG = LogFactory.getLogger(BuildMappingRequestBuilder.class);

    private ScanModeArguments scanArguments;
    private BuildScanData buildScanData;
    private ScanConfigurationInfo configurationInfo;
    private GitController gitController;
    private MetaDataBuilder metaDataBuilder;

    /**
     * Static factory over the protected constructor, which also creates a MetaDataBuilder from the
     * same scan arguments.
     */
    public static BuildMappingRequestBuilder createBuilder(ScanModeArguments scanArguments,
            BuildScanData buildScanData,
            ScanConfigurationInfo configurationInfo,
            GitController gitController) {
        return new BuildMappingRequestBuilder(scanArguments, buildScanData, configurationInfo, gitController);
    }


    protected BuildMappingRequestBuilder(ScanModeArguments scanArguments,
            BuildScanData buildScanData,
            ScanConfigurationInfo configurationInfo,
            GitController gitController) {
        this.scanArguments = scanArguments;
        this.buildScanData = buildScanData;
        this.configurationInfo = configurationInfo;
        this.metaDataBuilder = new MetaDataBuilder(scanArguments);
        this.gitController = gitController;
    }


    /**
     * The mapping list from ClassMappingBuilder must be non-null, since isEmpty is called on it.
     * An empty mapping skips path resolution and still yields a request with metadata and
     * configuration.
     */
    public BuildMappingRequest build(){
        ClassMappingBuilder mapper = new ClassMappingBuilder();
        List<HashedClassData> classMapping = mapper.build(buildScanData.getClassSignatures());

        if (!classMapping.isEmpty()) {
            updateFilesPhysicalPath(classMapping);
        }

        Map<String, Object> meta = metaDataBuilder.build();
        return new BuildMappingRequest(meta,
                                        configurationInfo,
                                        classMapping,
                                        scanArguments.getIntegBuildDependencies());
    }

    /**
     * Paths are overwritten in place on the same HashedClassData objects that go into the request.
     */
    private void updateFilesPhysicalPath(List<HashedClassData> classMapping) {
        GitFilesLookup gitFilesLookup = gitController.collectFilesLookup();

        for (HashedClassData fileData : classMapping) {
            // in case git path was not resolved, the path is prefixed with the workspace path
            fileData.setPhysicalPath(resolveGitPath(gitFilesLookup, fileData, gitController.getCfg().getWorkspacePath()));
        }
    }


    /**
     * A match from the lookup is returned unchanged. Otherwise the workspace path and the scanned
     * path are joined with the platform separator, so "/ws" and "src/A.java" give "/ws/src/A.java"
     * on Unix.
     */
    private String resolveGitPath(GitFilesLookup gitFilesLookup, HashedClassData fileData, String workspace) {
        String filePath = gitFilesLookup.getMatchingFile(fileData.getPhysicalPath());

        if (filePath != null){
            return filePath;
        } else {
            // last case scenario - we couldn't resolve the git full path - will concatenate it
            String fullFilePath = workspace + File.separator + fileData.getPhysicalPath();
            LOG.info("Scanned file '{}' not found in git; using path '{}'", fileData.getPhysicalPath(), fullFilePath);
            return fullFilePath;
        }
    }
}
