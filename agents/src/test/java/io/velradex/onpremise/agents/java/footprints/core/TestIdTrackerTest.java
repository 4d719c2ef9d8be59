/*
 * Exercises TestId's string form and TestIdTracker's state. The first test joins and splits ids.
 * The second drives a tracker through initTestsExecution and then setCurrentTest while a listener
 * records each transition. The third checks a tracker built with true.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Which test is running: the test id is "executionId/testName", the init test comes first, and
 * the listeners hear each change once.
 */
public class TestIdTrackerTest {

    @Test
    public void testIdJoinsAndSplitsExecutionAndTestName() {
        assertEquals("exec-1/com.shop.CartTest.sumsThePrices",
                TestId.combineExecutionIdAndTestName("exec-1", "com.shop.CartTest.sumsThePrices"));
        assertEquals("exec-1/", TestId.combineExecutionIdAndTestName("exec-1", null));
        // Without an execution id there is no test id at all: the result is empty rather than
        // carrying the test name.
        assertEquals("", TestId.combineExecutionIdAndTestName(null, "sumsThePrices"));

        // Parsing splits at the first slash only, so a test name that holds a slash stays whole:
        // "exec-1" and "suite/sumsThePrices".
        TestId parsed = TestId.parseToTestId("exec-1/suite/sumsThePrices");
        assertEquals("exec-1", parsed.getExecutionId());
        assertEquals("suite/sumsThePrices", parsed.getTestName());
        assertFalse(parsed.isEmpty());

        // An empty execution id makes the whole id empty, so the test name is dropped too, as it
        // is for a null input.
        TestId noExecution = TestId.parseToTestId("/sumsThePrices");
        assertEquals("", noExecution.getTestName());
        assertTrue(noExecution.isEmpty());
        assertTrue(TestId.parseToTestId(null).isEmpty());
    }

    @Test
    public void listenersHearTheInitTestEndAndEachTestChangeOnce() {
        TestIdTracker tracker = new TestIdTracker(false);
        final List<String> changes = new ArrayList<>();
        // The listener records only once isInitTestDone is true. Whatever the tracker reports
        // while entering the init test is left out, so the list holds only changes between tests.
        tracker.addTestIdListener(new TestIdListener.FunctionalTestIdListener((oldId, newId) -> {
            if (tracker.isInitTestDone()) {
                changes.add(oldId + " -> " + newId);
            }
        }));
        assertNull(tracker.getCurrentTestId());
        assertFalse(tracker.isInitTestDone());

        ExecutionDescriptor execution = new ExecutionDescriptor();
        execution.setExecutionId("exec-1");
        tracker.initTestsExecution(execution);
        assertTrue(tracker.isInitTestDone());
        assertEquals("exec-1/__init", tracker.getCurrentTestId());

        tracker.setCurrentTest("sumsThePrices");
        // This call names the test that is already current and must raise no event; the count of 2
        // below depends on that.
        tracker.setCurrentTest("sumsThePrices");
        tracker.setCurrentTest("appliesTheDiscount");

        // getCurrentTestName gives the bare name, while listeners receive full
        // "executionId/testName" ids.
        assertEquals("appliesTheDiscount", tracker.getCurrentTestName());
        assertEquals(2, changes.size());
        assertEquals("exec-1/__init -> exec-1/sumsThePrices", changes.get(0));
        assertEquals("exec-1/sumsThePrices -> exec-1/appliesTheDiscount", changes.get(1));
        assertTrue(tracker.isColoredExecution());
    }

    @Test
    public void anonymousExecutionHasItsFixedTestId() {
        TestIdTracker tracker = new TestIdTracker(true);
        assertEquals(TestIdTracker.ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER, tracker.getCurrentTestId());
        assertFalse(tracker.isColoredExecution());
    }
}
