package io.velradex.onpremise.agents.integrations;

import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestName;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the test events the weaving helpers hand to the agent, as "start name" and "end name result". */
class RecordingDispatcher implements EventsDispatcher {

    /**
     * Synchronized so adds from more than one thread are not lost. sorted() copies the list before
     * sorting it.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public String handleExecutionStart() {
        return "execution-1";
    }

    @Override
    public void handleTestStart(String executionId, String testId, TestFramework framework) {
        events.add("start " + testId + " " + framework);
    }

    @Override
    public void handleTestEnd(String executionId, String testId, long testDuration, TestResult testResult) {
        events.add("end " + testId + " " + testResult);
    }

    @Override
    public void handleTestEnd(String executionId, String testId, long testDuration, TestResult testResult,
                              List<TestName> executionMetadataList) {
        // Execution metadata is dropped, so both end overloads record the same line.
        handleTestEnd(executionId, testId, testDuration, testResult);
    }

    /**
     * Sorting makes assertions independent of run order. Every "end" line sorts before every
     * "start" line.
     */
    List<String> sorted() {
        List<String> copy = new ArrayList<>(events);
        Collections.sort(copy);
        return copy;
    }
}
