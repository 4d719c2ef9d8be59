package io.velradex.onpremise.agents.commons.datachunks;

/**
 * Object that can be sized, before writing to stream. Used for dividing large lists to chunks that
 * should be sent separately.
 *
 */
public interface ISizable {

    /**
     * Units are whatever the caller uses for maxSize in ChunksProcessor; the two must match.
     */
    int getSize();

}
