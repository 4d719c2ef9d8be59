package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

import java.util.ArrayList;
import java.util.List;

public class TestIdTracker {
    
    public final static String INIT_TEST_IDENTTIFIER = "__init";
    public static final String ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER = "00000000-0000-0000-0000-000000000000/" + INIT_TEST_IDENTTIFIER;
    private static Logger LOG = LogFactory.getLogger(TestIdTracker.class);
    
    
    private String currentTestId = null;
    private String currentTestName;
    private ExecutionDescriptor execution;
    private List<TestIdListener> testIdListeners = new ArrayList<>();
    private volatile boolean initTestDone;

    public TestIdTracker() {
        this(false);
    }

    public TestIdTracker(boolean anonymousExecution) {
        if(anonymousExecution){
            this.currentTestId = ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER;
        }
    }

    // May be called several times. Reset the default (__init) test in such case
    public void initTestsExecution(ExecutionDescriptor execution) {
        this.execution = execution;
        setCurrentTest(INIT_TEST_IDENTTIFIER);
        // Set after the change to the init test was told, so listeners skip that change and see
        // every later one (the init test ending included).
        initTestDone = true;
        LOG.info("Done initTestsExecution - currentTest:{}, execution:{}", this.currentTestName, this.execution);
    }

    public synchronized void resetExecution() {
        this.execution = null;
    }

    public synchronized ExecutionDescriptor getExecution() {
        return execution;
    }

    public synchronized String getExecutionId() {
        if (execution != null) {
            return execution.getExecutionId();
        }
        return null;
    }

    public synchronized boolean isExecutionDefined() {
        return this.execution != null;
    }

    public synchronized void setCurrentTest(String testName) {
        if(handleTestIdChange(buildTestId(testName))) {
            currentTestName = testName;
            LOG.info("Updated currentTestName:'{}'", currentTestName);
        }
    }

    public synchronized void setCurrentTestId(String newId) {
        if(handleTestIdChange(newId)){
            TestId testId = TestId.parseToTestId(newId);
            currentTestName = testId.getTestName();
        }
    }

    // Stores the new id and notifies listeners; returns true if the id actually changed
    private boolean handleTestIdChange(String newId) {
        String currentId = currentTestId;
        if((currentId == null && newId != null) || (currentId != null && !currentId.equals(newId))){
            String oldId = currentId;
            currentTestId = newId;
            for (TestIdListener listener : testIdListeners) {
                if (listener != null) {
                    listener.testIdChanged(oldId, newId);
                }
            }
            return  true;
        }
        if(currentId != null && currentId.equals(newId)) {
            LOG.info("The same test id: '{}'", newId);
        }
        return false;
    }

    public boolean isInitTestDone() {
        return initTestDone;
    }

    public synchronized String getCurrentTestId() {
        return currentTestId;
    }

    public synchronized String getCurrentTestName() {
        return currentTestName;
    }

    public boolean isColoredExecution() {
        return !ANONYMOUS_FOOTPRINTS_TEST_IDENTIFIER.equals(currentTestId);
    }

    public boolean isInitTest(String testId) {
        return INIT_TEST_IDENTTIFIER.equals(testId);
    }
    
    public void addTestIdListener(TestIdListener testIdListener){
        this.testIdListeners.add(testIdListener);
    }

    private String buildTestId(String testName) {
        return TestId.combineExecutionIdAndTestName(getExecutionId(), testName);
    }

    @Generated
    public List<TestIdListener> getTestIdListeners() {
        return testIdListeners;
    }

}
