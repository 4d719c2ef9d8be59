package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.lombok.Generated;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;

import junit.framework.Test;

public class JUnit3WeavingHelper extends JUnitIntegrationHelper {
    private static Logger LOG = LogFactory.getLogger(JUnit3WeavingHelper.class);

    public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit3WeavingHelper.class);
    public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

    private ClassProvider instrumentedClassProvider;
    private boolean hasTestPassed = true;
    private static final JUnit3WeavingHelper INSTANCE = new JUnit3WeavingHelper();

    private Class<?> testCaseClass;

    private JUnit3WeavingHelper()
    {
        super(JUnitVersionMonitor.JUnitVersion.JUnit3);
    }

    public static JUnit3WeavingHelper getInstance()
    {
        return INSTANCE;
    }

    public void startTest(Test test) {
        if (!INSTANCE.isInstrumentedVersion()) {
            return;
        }

        if (test == null) {
            LOG.info("JUnit3WeavingHelper.startTest - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();
        resetFailedState();

        String testName = getTestMethodName(test);
        initTestStartTime(testName);
        handleTestStart(testName, TestFramework.Junit3);
    }

    public void addError(Test test, Throwable t) {
        if (!INSTANCE.isInstrumentedVersion()) {
            return;
        }

        if (test == null) {
            LOG.info("JUnit3WeavingHelper.addError - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();

        String testName = getTestMethodName(test);
        LOG.error("Test '{}' has failed due to an error. Error: {}", testName, t);
        markTestStateAsFailed();
    }

    public void addFailure(Test test, Error e) {
        if (!INSTANCE.isInstrumentedVersion()) {
            return;
        }

        if (test == null) {
            LOG.info("JUnit3WeavingHelper.addFailure - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();

        String testName = getTestMethodName(test);
        LOG.info("Test '{}' has failed due to a failure.", testName);
        markTestStateAsFailed();
    }

    public void endTest(Test test) {
        if (!INSTANCE.isInstrumentedVersion()) {
            return;
        }

        if (test == null) {
            LOG.info("JUnit3WeavingHelper.endTest - Ignoring the current test since it is 'null'");
            return;
        }

        ensureInitialized();

        String testName = getTestMethodName(test);
        long duration = calculateTestDuration(testName);

        TestResult result = hasTestPassed ? TestResult.PASSED : TestResult.FAILED;
        handleTestEnd(testName, result, duration);
    }

    @Override
    public synchronized void ensureInitialized() {
        if (this.instrumentedClassProvider == null) {
            new EventsDispatcherWrapper.InitializationException("instrumentedClassProvider");
        }
        super.ensureInitialized();
    }

    private void markTestStateAsFailed() {
        this.hasTestPassed = false;
    }

    private void resetFailedState() {
        this.hasTestPassed = true;
    }

    private String getTestMethodName(Test test) {
        if(test == null) return "<test was null>";

        Class<? extends Test> testClass = test.getClass();
        if(testClass == null) return "<test class was null>";

        String className = testClass.getName();

        String methodName = tryGetTestMethodName(test);

        String fullName = className + "." + methodName;
        return fullName;
    }

    private String tryGetTestMethodName(Test test) {
        String testName = "";
        try {
            if (testCaseClass == null) {
                testCaseClass = instrumentedClassProvider.getClass("junit.framework.TestCase");
            }
            testName = testCaseClass.getMethod("getName").invoke(test).toString();
        } catch (Exception e) {
            reportException(JUnit3WeavingHelper.class, "Failed to retrieve test name. ", e);
        }
        return testName;
    }

    @Generated
    public void setInstrumentedClassProvider(ClassProvider instrumentedClassProvider) {
        this.instrumentedClassProvider = instrumentedClassProvider;
    }
}
