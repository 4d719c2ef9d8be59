/*
 * Assembles the metadata map for a build scan. Fixed build details from the scan arguments and the
 * runtime go in first, then entries from an optional JSON file. The file is merged with putAll
 * after the built-in entries, so a file key equal to a built-in key replaces that value. A failure
 * while reading the file is reported through the agent lifecycle, and the built-in entries stay in
 * place.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MetaDataBuilder {
    private static Logger LOG = LogFactory.getLogger(MetaDataBuilder.class);
    
    public static final String JAVA = "java";
    /**
     * Part of the methodHashAlgorithm value, so changing it changes the reported hash algorithm
     * string.
     */
    private static final int HASH_VERSION = 2;
    
    private ScanModeArguments scanArguments;
    
    private Map<String,Object> metaData; 
    
    public MetaDataBuilder(ScanModeArguments scanArguments) {
        this.scanArguments = scanArguments;
        metaData = new HashMap<String,Object>();
    }

    public Map<String, Object> build() {
        putBuildInfo();
        
        readAndAppendMetadataJsonFile();
        
        LOG.info("created meta data:\n{}", ToStringFormatter.MetaDataFormatter.toStringMetaDataCompact(metaData));
        
        return metaData;
    }

    private void readAndAppendMetadataJsonFile() {
        try {
            String pathToMetaJson = scanArguments.getPathToMetaJson();
            // A null or empty path means no extra metadata, and the map keeps only the build info.
            if(!StringUtils.isNullOrEmpty(pathToMetaJson)) {
                File jsonFile = new File(pathToMetaJson);
                // metaData.getClass() is HashMap, so the file is read as a plain map of keys to
                // values.
                Map<String, Object> additionalMetadata = JsonObjectMapper.toObject(jsonFile, metaData.getClass());
                metaData.putAll(additionalMetadata);
            }
        } catch(Exception e) {
            AgentLifeCycle.notifyException(this.getClass(), "Unable to append data from the 'metadata.json' file.", e);
        }
    }
    
    private void putBuildInfo() {
        metaData.put(MetadataKeys.APP_NAME, scanArguments.getAppname());
        metaData.put(MetadataKeys.AGENT_ID, AgentId.getAgentId());
        metaData.put(MetadataKeys.BRANCH, scanArguments.getBranch());
        metaData.put(MetadataKeys.BUILD, scanArguments.getBuild());
        // getImplementationVersion reads the jar manifest and is null when no version is recorded
        // there.
        metaData.put(MetadataKeys.BUILD_SCANNER_VERSION, MetaDataBuilder.class.getPackage().getImplementationVersion()); 
        // Milliseconds since the epoch at the moment the metadata is built.
        metaData.put(MetadataKeys.GENERATED, System.currentTimeMillis());
        metaData.put(MetadataKeys.UNIQUE_MODULE_ID, scanArguments.getModuleName());
        metaData.put(MetadataKeys.BUILD_SESSION_ID, scanArguments.getBuildSessionId());
        metaData.put(MetadataKeys.METHOD_HASH_ALGORITHM, createMethodHashAlgorithm());
        metaData.put(MetadataKeys.SCAN_ARGUMENTS, scanArguments);
        metaData.put(MetadataKeys.TECHNOLOGY, JAVA);
    }

    /**
     * Example: on a runtime whose specification version is "1.8" this yields "java1.8:velradex2".
     */
    private String createMethodHashAlgorithm() {
        return String.format("java%s:velradex%s", System.getProperty("java.specification.version"), HASH_VERSION);
    }

}
