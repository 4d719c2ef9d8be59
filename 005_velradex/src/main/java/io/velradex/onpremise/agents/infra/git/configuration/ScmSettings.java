package io.velradex.onpremise.agents.infra.git.configuration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The SCM values given by the user (scan arguments or sl.scm* properties), kept as raw strings;
 * ScmInputValidator turns them into SCMType and GitProvider.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScmSettings {
    private String gitProvider;
    private String version;
    private String baseUrl;
    private String type;
}
