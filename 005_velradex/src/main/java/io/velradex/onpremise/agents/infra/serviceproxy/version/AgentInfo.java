package io.velradex.onpremise.agents.infra.serviceproxy.version;

import lombok.Data;
import lombok.NoArgsConstructor;

/** A component the server recommends: its name, version and download url. */
@Data
@NoArgsConstructor
public class AgentInfo {
    private String name;
    private String version;
    /**
     * Where this version is downloaded from.
     */
    private String url;
}
