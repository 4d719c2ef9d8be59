/*
 * Mutable pair of start and end counts stored under the "counters" meta key of events; clone
 * copies both values into a new, independent instance.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import lombok.Data;

@Data
public class CountersData {

    private int testStart = 0;
    private int testEnd = 0;

    public CountersData() {}

    public CountersData(int tStart, int tEnd) {
        this.testStart = tStart;
        this.testEnd = tEnd;
    }

    @Override
    public CountersData clone() {
        CountersData cd = new CountersData(testStart, testEnd);
        return cd;
    }

    public void incrementTestStart() {
        this.testStart++;
    }

    public void incrementTestEnd() {
        this.testEnd++;
    }
}
