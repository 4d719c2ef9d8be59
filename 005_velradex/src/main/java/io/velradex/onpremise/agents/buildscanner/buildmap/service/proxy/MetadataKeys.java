/*
 * Holds the key names of the build metadata map filled by MetaDataBuilder; an entry with the same
 * name in the metadata JSON file overwrites the value set under that key.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import lombok.experimental.UtilityClass;

@UtilityClass
public class MetadataKeys {
    public static final String APP_NAME = "appName";
    public static final String AGENT_ID = "agentId";
    public static final String BRANCH = "branch";
    public static final String BUILD = "build";
    public static final String BUILD_SCANNER_VERSION = "buildScannerVersion";
    public static final String BUILD_SESSION_ID = "buildSessionId";
    public static final String GENERATED = "generated";
    public static final String UNIQUE_MODULE_ID = "uniqueModuleId";
    public static final String SCAN_ARGUMENTS = "scanArguments";
    public static final String TECHNOLOGY = "technology";
    public static final String METHOD_HASH_ALGORITHM ="methodHashAlgorithm";

}
