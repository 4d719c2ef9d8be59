package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * All relevant data resulted from the scan operation should be stored in this POJO.
 *
 */
@Data
public class BuildScanData {

    private String                          sourcesDirectory;
    private Map<String, ClassSignature> classSignatures = new HashMap<>();

    /**
     * Null or empty signatures both count as empty.
     */
    public boolean isEmpty(){
        return (classSignatures == null) || (classSignatures.isEmpty());
    }
}
