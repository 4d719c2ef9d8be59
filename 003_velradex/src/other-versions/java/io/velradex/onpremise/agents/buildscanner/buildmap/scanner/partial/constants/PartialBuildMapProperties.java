/*
 * Property key names for partial build mapping, build-map batch size and scan buffer factor, plus
 * the inner-jar scanning default, which is enabled.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.constants;

public class PartialBuildMapProperties {

    public static final String PARTIAL_BUILD_MAPPING = "sl.partialBuildMapping";

    public static final String BUILD_MAP_BATCH_SIZE_KEY = "sl.buildMapBatchSize";

    public static final String SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY = "sl.scanSizeBufferFactor";

    public static final boolean DEFAULT_SCAN_INNER_JARS = true;
}
