/*
 * Jackson-bound flag telling whether a build was submitted; extra JSON fields are ignored.
 */
package io.velradex.onpremise.agents.ftv.model;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildStatusData {
    private boolean submitted;
}
