/*
 * Request body for component update and delete calls. It holds the agent id and a list of DTOs,
 * each copying the session id, app name, branch and build name from one input Component.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ComponentsRequest {

    private String agentId;
    private List<ComponentDTO> components;

    public ComponentsRequest(String agentId, List<Component> inputComponents) {
        this.agentId = agentId;
        setComponents(inputComponents);
    }

    /**
     * Builds a fresh list with one DTO per input component, in the same order. A null input list
     * throws a NullPointerException, and an empty one gives an empty list.
     */
    private void setComponents(List<Component> inputComponents) {
        components = new ArrayList<>();
        for (Component value : inputComponents) {
            components.add(new ComponentDTO(value));
        }
    }

    /**
     * Renames the component's branch and build to branchName and buildName.
     */
    @Data
    static class ComponentDTO {
        private String buildSessionId;
        private String appName;
        private String branchName;
        private String buildName;

        ComponentDTO(Component component) {
            setBuildSessionId(component.getBuildSessionId());
            setAppName(component.getAppName());
            setBranchName(component.getBranch());;
            setBuildName(component.getBuild());
        }
    }
}
