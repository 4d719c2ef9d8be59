/*
 * Holds the identity and lifecycle status of one test execution: its build session, test stage,
 * optional test group and a status that starts as created. Lombok supplies the accessors and
 * field-wise equals and hashCode, while the two hand-written comparisons give looser matching.
 * isStateEqual matches on everything except executionId, and isEquivalent also drops status. Both
 * compare buildSessionId and testStage case-insensitively and testGroupId exactly.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

@Data
@NoArgsConstructor
public class ExecutionDescriptor {
    private String executionId;
    private String buildSessionId;
    private String testStage;
    private String testGroupId;
    /**
     * Only the no-arg constructor keeps this default; the full constructor overwrites it with
     * whatever status is passed, null included.
     */
    private Status status = Status.created;

    public ExecutionDescriptor(String executionId, String buildSessionId, String testStage, Status status, String testGroupId) {
        this.executionId = executionId;
        this.buildSessionId = buildSessionId;
        this.testStage = testStage;
        this.status = status;
        this.testGroupId = testGroupId;
    }

    /**
     * executionId is never compared, so two descriptors with different ids but the same session,
     * stage, status and group count as state-equal.
     */
    public boolean isStateEqual(ExecutionDescriptor other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) &&
            this.testStage.equalsIgnoreCase(other.testStage) &&
            this.status == other.status &&
            Objects.equals(this.testGroupId, other.testGroupId);
    }

    /**
     * Like isStateEqual but ignoring status, so the same session/stage/group seen as created and
     * later as ended counts as equivalent.
     */
    public boolean isEquivalent(ExecutionDescriptor other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) && this.testStage.equalsIgnoreCase(other.testStage) &&
                Objects.equals(this.testGroupId, other.testGroupId);
    }

    public boolean isPendingDelete() {
        return status == Status.pendingDelete;
    }

    public boolean isEnded() {
        return status == Status.ended;
    }

    @Override
    public String toString() {
        return String.format("executionId=%s, buildSessionId=%s, testStage=%s, status=%s, testGroupId=%s",
            executionId, buildSessionId, testStage, status, testGroupId);
    }

    public enum Status {
        created, pendingDelete, ended

    }

}
