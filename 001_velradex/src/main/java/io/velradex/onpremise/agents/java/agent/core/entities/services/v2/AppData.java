package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import lombok.Data;

/**
 * An app in a V2 footprints request, referred to by its index.
 */
@Data
public class AppData {
    /**
     * Its position in the request's apps list is the index that items and methods use.
     */
    private String appName;
    private String branchName;
    private String buildName;
    private String moduleName;
}
