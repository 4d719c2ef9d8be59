package io.velradex.onpremise.agents.java.agent.core.entities.services.v3;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * An app in a V3 footprints request with the files its tests reached.
 */
@Data
public class App {
    private String appName;
    private String branchName;
    private String buildName;
    private String moduleName;
    /**
     * Holds only this app's files; an app with none keeps an empty list.
     */
    private List<File> files = new ArrayList<>();
}
