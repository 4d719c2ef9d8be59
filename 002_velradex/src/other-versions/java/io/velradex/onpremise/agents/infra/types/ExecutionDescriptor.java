/*
 * Describes one test execution: its id, its build session, its test stage and a status that starts
 * as created and can be set to pendingDelete. isStateEqual compares two descriptors by session,
 * stage and status, ignoring the execution id.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExecutionDescriptor {
    public enum Status
    {
        created,
        pendingDelete,
    }

    private String executionId;
    private String buildSessionId;
    private String testStage;
    private Status status = Status.created;

    public ExecutionDescriptor(String executionId, String buildSessionId, String testStage, Status status) {
        this.executionId = executionId;
        this.buildSessionId = buildSessionId;
        this.testStage = testStage;
        this.status = status;
    }

    public boolean isStateEqual(ExecutionDescriptor other)
    {
        if (other == null)
        {
            return false;
        }
        // The same instance returns true before any field is read.
        if (other == this)
        {
            return true;
        }

        // Session and stage compare case-insensitively and status by identity, so stages Unit and
        // unit under the same session and status count as equal even with different executionIds;
        // this object's session and stage must be non-null.
        return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) &&
               this.testStage.equalsIgnoreCase(other.testStage) &&
               this.status == other.status;
    }

    public boolean isPendingDelete()
    {
        return this.status == Status.pendingDelete;
    }

    @Override
    public String toString() {
        return String.format("executionId=%s, buildSessionId=%s, testStage=%s, status=%s",
                             executionId, buildSessionId, testStage, status);
    }
}
