/*
 * Jackson-bound holder for a build session's identifying fields and package filters; Lombok @Data
 * generates accessors, equals and hashCode, and unknown JSON properties are skipped rather than
 * failing.
 */
package io.velradex.onpremise.agents.ftv.model;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildSessionData {
    private String checksum;
    private String appName;
    private String buildName;
    private String branchName;
    private String buildSessionId;
    private String buildSessionType;
    private AdditionalParams additionalParams;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdditionalParams{
        private String packagesIncluded;
        private String packagesExcluded;
    }
}
