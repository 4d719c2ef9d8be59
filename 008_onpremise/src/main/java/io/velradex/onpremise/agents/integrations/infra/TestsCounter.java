package io.velradex.onpremise.agents.integrations.infra;

import lombok.Generated;

import java.beans.ConstructorProperties;

public class TestsCounter {
    private int started = 0;
    private int ended = 0;

    public void testStart() {
        this.started += 1;
    }

    public void testEnd() {
        this.ended += 1;
    }

    @Override
    public TestsCounter clone() {
        return new TestsCounter(this.started, this.ended);
    }

    @Override
    public String toString() {
        return String.format("TestsCounter(started: %s, ended: %s)", this.started, this.ended);
    }

    @Generated
    public TestsCounter() {
    }

    @ConstructorProperties({"started", "ended"})
    @Generated
    public TestsCounter(int started, int ended) {
        this.started = started;
        this.ended = ended;
    }

    @Generated
    public int getStarted() {
        return started;
    }

    @Generated
    public int getEnded() {
        return ended;
    }
}
