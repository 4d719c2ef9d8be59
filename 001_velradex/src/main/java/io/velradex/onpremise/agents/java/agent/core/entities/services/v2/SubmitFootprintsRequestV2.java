package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.EnvironmentData;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the footprints service, V2: apps, methods and files are listed once and the
 * items refer to them by index.
 */
@Data
public class SubmitFootprintsRequestV2 {
    private String customerId;
    private EnvironmentData environment = new EnvironmentData();
    private ConfigurationData configurationData;
    private List<AppData> apps = new ArrayList<>();
    /**
     * Items and methods refer to entries by position, so these lists must not be reordered or
     * shrunk once indices are handed out.
     */
    private List<MethodData> methods = new ArrayList<>();
    private List<FileData> files = new ArrayList<>();
    private List<FootprintsItem> items = new ArrayList<>();
    /**
     * Set when the request object is built, in epoch milliseconds.
     */
    private long creationTime = System.currentTimeMillis();
}
