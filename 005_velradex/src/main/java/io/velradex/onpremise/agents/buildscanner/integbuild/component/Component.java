package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A component of an integration build: another application build, named by its build session id
 * or by its application, branch and build names.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Component {
    /**
     * Unknown json properties are ignored, so component files may carry extra fields.
     */
    private String buildSessionId;
    private String appName;
    private String branch;
    private String build;

    /**
     * Used for the command-line ids: only the build session id is set, the names stay null.
     */
    public Component(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }
}
