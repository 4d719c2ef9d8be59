/*
 * Records a time span as whole seconds since the Unix epoch, serialized as "start" and "end".
 * Construction or start() stamps the start and zeroes the end, and end() later stamps the end.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.ToString;

import java.util.concurrent.TimeUnit;

@ToString
public class Interval {
    @Getter @JsonProperty("start")
    private long startUtcSec;

    @Getter @JsonProperty("end")
    private long endUtcSec;

    public Interval() {
        start();
    }

    private Interval(long startUtcSec, long endUtcSec) {
        this.startUtcSec = startUtcSec;
        this.endUtcSec = endUtcSec;
    }

    public Interval clone() {
        // Uses the private constructor so the copy keeps both times rather than restarting.
        return new Interval(startUtcSec, endUtcSec);
    }

    public void end() {
        endUtcSec = nowInSec();
    }

    public void start() {
        startUtcSec = nowInSec();
        // Zero marks an interval that end() has not yet closed.
        endUtcSec = 0;
    }

    private long nowInSec() {
        // Truncates, so 1999 ms becomes 1 second.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
