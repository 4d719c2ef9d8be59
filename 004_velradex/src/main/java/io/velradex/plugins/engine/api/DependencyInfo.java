package io.velradex.plugins.engine.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A dependency or build plugin of a module: group id, artifact id and version.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DependencyInfo {
    /**
     * Lombok derives getGroupID, getArtifactID and getVersion from these field names.
     */
    private String groupID;
    private String artifactID;
    private String version;
}
