package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.constants;

/**
 * Holds the names of the system properties that switch on partial build mapping and size its
 * batches and scan buffer.
 */
public class PartialBuildMapProperties {

    /** Configure whether to execute full mapping, or partial */
    public static final String PARTIAL_BUILD_MAPPING = "sl.partialBuildMapping";

    /** Configuration of partial build mapping batch size */
    public static final String BUILD_MAP_BATCH_SIZE_KEY = "sl.buildMapBatchSize";

    /** Configuration of the scan buffer size factor. */
    public static final String SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY = "sl.scanSizeBufferFactor";

}
