package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * When a method was hit and by which thread ("id|name"), kept with extended footprints.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class HitTimeToThreadId {
    private long hitTime;
    private String thread;
}
