/*
 * Holds Gradle project selection settings as a Lombok @Data bean, so getters, setters, equals,
 * hashCode and toString are generated; two helpers fill the project lists from comma-delimited
 * text.
 */
package io.velradex.agents.infra.integration;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

import lombok.Data;

@Data
public class GradleProjectConfig {

    private List<String> excludedProjects;
    private List<String> includedProjects;
    private String repoConfig;
    private boolean useOnlyProjectRepoSection;

    /**
     * Replaces any earlier excluded list rather than appending to it; includedProjectsFrom does
     * the same for the included list.
     */
    public void excludedProjectsFrom(String commaDelimitedProjectNames) {
        setExcludedProjects(StringUtils.splitByComma(commaDelimitedProjectNames));
    }

    public void includedProjectsFrom(String commaDelimitedProjectNames) {
        setIncludedProjects(StringUtils.splitByComma(commaDelimitedProjectNames));
    }

}
