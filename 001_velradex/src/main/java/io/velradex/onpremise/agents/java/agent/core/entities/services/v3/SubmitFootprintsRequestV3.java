package io.velradex.onpremise.agents.java.agent.core.entities.services.v3;

import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the footprints service, V3 (resolving without hashes): tests by index, apps with
 * files, methods and lines.
 */
@Data
public class SubmitFootprintsRequestV3 {
    private String customerId;
    private EnvironmentData environment = new EnvironmentData();
    private ConfigurationData configurationData;
    /**
     * Hit entries refer to tests by position here, so this list must not be reordered once indices
     * are written.
     */
    private List<Test> tests = new ArrayList<>();
    private List<App> apps = new ArrayList<>();
    private long creationTime = System.currentTimeMillis();
}
