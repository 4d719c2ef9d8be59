/*
 * Jackson-bound lab description; unknown JSON properties are ignored.
 */
package io.velradex.onpremise.agents.ftv.model;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class LabData {
    private String labId;
    private String appName;
    private String branchName;
    private String testEnv;
    /**
     * Lombok strips the is prefix, so Jackson maps these flags as multiLab and ftv.
     */
    private boolean isMultiLab;
    private boolean isFtv;
}
