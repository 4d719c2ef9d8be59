package io.velradex.onpremise.agents.testng.listeners;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.testng.TestNG;

public class TestNGListenersReportTest {

    /** What the agent hands the listener: reached by method name and exact argument classes. */
    public static class RecordingConnector {
        final List<String> calls = new ArrayList<>();

        public Boolean alreadyInstrumentedForCucumber() { return false; }
        public void reportTestStart(String testId) { calls.add("start " + testId); }
        public void reportTestEnd(String testId, Long duration, String result, ArrayList<String> dependencies) {
            calls.add("end " + testId + " " + result);
        }
        public Boolean shouldExcludeTest(String className, String methodName, ArrayList<String> dependents) { return false; }
    }

    public static class SampleTests {
        @org.testng.annotations.Test
        public void passes() { }

        @org.testng.annotations.Test(dependsOnMethods = "passes")
        public void fails() { throw new AssertionError("expected"); }
    }

    @Test
    public void listenerReportsStartAndEndOfEachTestToTheConnector() throws Exception {
        TestNGDefaultListener.resetState();
        TestNGDefaultListener listener = new TestNGDefaultListener();
        RecordingConnector connector = new RecordingConnector();
        TestNGBaseListener.class.getMethod("setAgentConnector", Object.class).invoke(listener, connector);

        TestNG testng = new TestNG(false);
        testng.setUseDefaultListeners(false);
        testng.setTestClasses(new Class[]{SampleTests.class});
        testng.addListener(listener);
        testng.run();

        String id = SampleTests.class.getName();
        assertEquals(Arrays.asList("start " + id + ".passes", "end " + id + ".passes PASSED",
                "start " + id + ".fails", "end " + id + ".fails FAILED"), connector.calls);
    }
}
