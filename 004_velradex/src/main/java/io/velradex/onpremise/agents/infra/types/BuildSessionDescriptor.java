/*
 * Identifies a build session by application name, branch name, build name and session id. Lombok
 * generates accessors, equals/hashCode and the no-arg constructor.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BuildSessionDescriptor {
    /**
     * Parameter order is branch before build.
     */
    public BuildSessionDescriptor(String appName, String branchName, String buildName, String buildSessionId){
        this.appName = appName;
        this.branchName = branchName;
        this.buildName = buildName;
        this.buildSessionId = buildSessionId;
    }
    private String appName;
    private String branchName;
    private String buildName;
    private String buildSessionId;
}
