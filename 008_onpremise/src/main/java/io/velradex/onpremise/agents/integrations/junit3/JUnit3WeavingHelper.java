/*
 * Receives the JUnit 3 test lifecycle calls injected by the method visitors and turns them into
 * test start and end reports with a pass or fail result. One shared instance keeps a single pass
 * flag: startTest resets it, addError and addFailure clear it, and endTest reads it to pick PASSED
 * or FAILED, so the flag reflects only what happened since the latest startTest. Each entry point
 * does nothing unless isInstrumentedVersion holds, and it skips a null test.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.integrations.infra.TestFrameworkIntegrationHelper;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import junit.framework.Test;
import lombok.Setter;

public class JUnit3WeavingHelper extends JUnitIntegrationHelper {

    private static Logger LOG = LogFactory.getLogger(JUnit3WeavingHelper.class);

    /**
     * Used as the owner in the injected INVOKESTATIC and INVOKEVIRTUAL instructions, while
     * CLASS_DESC serves as the descriptor of the emitted getInstance call.
     */
    public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit3WeavingHelper.class);
    public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

    /**
     * Must be set through the generated setter before any test event, since tryGetTestMethodName
     * loads TestCase through it.
     */
    private @Setter ClassProvider instrumentedClassProvider;

    private boolean hasTestPassed = true;

    private static final JUnit3WeavingHelper INSTANCE = new JUnit3WeavingHelper();

    private Class<?> testCaseClass; // cache the "junit.framework.TestCase" class

    private JUnit3WeavingHelper() {
        super(JUnitVersionMonitor.JUnitVersion.JUnit3);
    }

    public static JUnit3WeavingHelper getInstance() {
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

        // Clearing a failure left over from the previous test keeps it from turning this test's
        // result into FAILED.
        resetFailedState();

        String testName = getTestMethodName(test);
        // The same derived name is passed to calculateTestDuration in endTest, so both methods
        // must build it identically.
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
        // Example: startTest, then addFailure, then endTest yields FAILED; startTest followed
        // directly by endTest yields PASSED.
        TestResult result = hasTestPassed?TestResult.PASSED:TestResult.FAILED;
        handleTestEnd(testName, result, duration);
    }

    @Override
    protected synchronized void ensureInitialized() {
        if (instrumentedClassProvider == null) {
            new TestFrameworkIntegrationHelper.InitializationException("instrumentedClassProvider");
        }
        super.ensureInitialized();
    }

    private void markTestStateAsFailed() {
        hasTestPassed = false;
    }

    private void resetFailedState() {
        hasTestPassed = true;
    }

    /**
     * Example: a MyTest instance whose getName returns testAdd gives MyTest.testAdd; if getName
     * cannot be called, the name ends with a bare dot.
     */
    private String getTestMethodName(Test test) {
        if (test == null) {
            return "<test was null>";
        }
        Class<? extends Test> testClass = test.getClass();
        if (testClass == null) {
            return "<test class was null>";
        }
        String className = testClass.getName();
        String methodName = tryGetTestMethodName(test);

        String fullName = className + "." + methodName;

        return fullName;
    }


    private String tryGetTestMethodName(Test test) {
        String testName = "";

        try {
            // The TestCase class is looked up once and cached for later calls.
            if (testCaseClass == null) {
                testCaseClass = instrumentedClassProvider.getClass("junit.framework.TestCase");
            }
            // If test is not a TestCase, or getName returns null, the call throws, the exception
            // is reported, and the name stays empty.
            testName = testCaseClass.getMethod("getName").invoke(test).toString();
        }
        catch(Exception e) {
            reportException(JUnit3WeavingHelper.class, "Failed to retrieve test name. ", e);
        }

        return testName;
    }
}
