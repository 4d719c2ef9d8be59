/*
 * Tallies started and ended tests as two independent counts, zero by default unless passed to the
 * constructor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Getter
public class TestsCounter {
    private int started = 0;
    private int ended = 0;

    public void testStart() {
        ++started;
    }

    public void testEnd() {
        ++ended;
    }

    /**
     * Copies both counts into a new counter, so later increments on one leave the other unchanged.
     */
    public TestsCounter clone() {
        return new TestsCounter(started, ended);
    }

    public String toString() {
        return String.format("TestsCounter(started: %s, ended: %s)", started, ended);
    }
}
