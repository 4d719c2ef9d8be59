/*
 * Holds a start and an end time in whole UTC seconds, serialized as start and end, where end stays
 * 0 until an end method runs. The offset variants add a millisecond offset to the local clock
 * before converting to seconds.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.ToString;

import java.util.concurrent.TimeUnit;

@ToString
public class Interval {

    @Getter
    @JsonProperty("start") private long startUtcSec;
    @Getter @JsonProperty("end") private long endUtcSec;


    public Interval() {
        start();
    }

    /**
     * Starts now on the server clock: offsetMs is the time clock's offset from the local clock.
     */
    public Interval(long offsetMs) {
        // End is left at 0 here; at 5,999 ms local time with an offset of 2 ms, start becomes 6.
        this.startUtcSec = nowInSec(offsetMs);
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
        this.endUtcSec = nowInSec();
    }

    public void end(long offsetMs) {
        this.endUtcSec = nowInSec(offsetMs);
    }

    public void start() {
        this.startUtcSec = nowInSec();
        // Resetting end to 0 keeps a restarted interval from carrying the end of its previous run.
        this.endUtcSec = 0;
    }

    private long nowInSec() {
        return nowInSec(0);
    }

    private long nowInSec(long offsetMs) {
        // The conversion truncates rather than rounds, so 5,999 ms gives 5.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() + offsetMs);
    }
}
