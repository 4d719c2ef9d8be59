/*
 * Records a time span as whole epoch seconds, written to JSON as "start" and "end". The
 * no-argument constructor opens the span at once, and end() closes it.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.ToString;

import java.util.concurrent.TimeUnit;

@ToString
public class Interval {
    @JsonProperty("start")
    @Getter
    private long startUtcSec;
    @JsonProperty("end")
    @Getter
    private long endUtcSec;


    public Interval() {
        start();
    }

    public Interval(long startUtcSec, long endUtcSec) {
        this.startUtcSec = startUtcSec;
        this.endUtcSec = endUtcSec;
    }


    @Override
    public Interval clone() {
        return new Interval(startUtcSec, endUtcSec);
    }

    public void end() {
        endUtcSec = nowInSec();
    }

    /**
     * Resets end to 0, which leaves the span open until end() is called.
     */
    public void start() {
        startUtcSec = nowInSec();
        endUtcSec = 0;
    }


    /**
     * Millisecond time is truncated to whole seconds, so 1999 ms becomes 1 s.
     */
    private long nowInSec() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
