/*
 * Keeps a running byte estimate for a BufferData and reports when the given maximum is reached.
 * Strings cost two bytes per char and an interval a fixed 16 bytes; null values add nothing.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import lombok.Data;

/**
 * Used by {@link BufferData} for calculating a max size of its instance in bytes.
 *
 */
@Data
public class BufferDataSizeMeter {
    /**
     * A flat charge per non-null interval, whatever its fields hold.
     */
    private static int INTERVAL_INSTANCE_SIZE = 16;

    private int maxSize;
    private int totalBytes = 0;

    public BufferDataSizeMeter(int maxSize) {
        this.maxSize = maxSize;
    }

    public void reset() {
        // Only the total goes back to zero; maxSize is kept.
        totalBytes = 0;
    }

    public void increaseBy(String strValue) {
        if (strValue != null) {
            // Example: "abc" adds 6 bytes.
            totalBytes += (strValue.length() * 2);
        }
    }

    public void increaseBy(ExecutionDescriptor execution) {
        if (execution != null) {
            increaseBy(execution.getExecutionId());
            increaseBy(execution.getBuildSessionId());
            increaseBy(execution.getTestStage());
        }
    }

    public void increaseBy(Interval interval) {
        if (interval != null) {
            totalBytes += INTERVAL_INSTANCE_SIZE;
        }
    }

    public void increaseBy(BufferData.IntervalFootprints intervalFootprints) {
        if (intervalFootprints != null) {
            increaseBy(intervalFootprints.getInterval());
            increaseBy(intervalFootprints.getTestName());
        }
    }

    public boolean exceedsMax() {
        // With >=, a total equal to the max already counts as full; with maxSize 0 the meter is
        // full from the start.
        return totalBytes >= maxSize;
    }
}
