package io.velradex.onpremise.agents.infra.types;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/** An execution as the server describes it: its descriptor plus the build it runs against. */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ExecutionData extends ExecutionDescriptor {
    /**
     * equals and hashCode also compare the descriptor's fields (callSuper = true).
     */
    private String appName;
    private String branchName;
    private String buildName;

    @Override
    public String toString() {
        // Replaces Lombok's toString: the descriptor's fields first, then the build's.
        return String.format("%s, appName=%s, branchName=%s, buildName=%s", super.toString(), appName, branchName, buildName);
    }
}
