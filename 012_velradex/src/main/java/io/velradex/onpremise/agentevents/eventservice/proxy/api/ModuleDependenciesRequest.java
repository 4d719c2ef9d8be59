/*
 * Carries one application build's module dependency data to the event service as JSON. Lombok
 * generates the accessors, equality, toString and no-argument constructor.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class ModuleDependenciesRequest {
    @JsonProperty("customerId")
    private String customerId;

    @JsonProperty("appName")
    private String appName;

    /**
     * build and branch are package-private but still get Lombok getters and setters and are
     * serialized under their given names.
     */
    @JsonProperty("build")
    String build;

    @JsonProperty("branch")
    String branch;

    @JsonProperty("moduleDependencies")
    private List<ModuleDependencies.ModuleDependencyData> moduleDependencies;
}
