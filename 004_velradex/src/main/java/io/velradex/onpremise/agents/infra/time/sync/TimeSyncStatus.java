/*
 * Holds the outcome of one time sync: the local time it ran, the offset found, and whether it
 * succeeded.
 */
package io.velradex.onpremise.agents.infra.time.sync;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class TimeSyncStatus {
	long lastSyncLocalTimeMs;
    long lastOffset;
	boolean success;
}
