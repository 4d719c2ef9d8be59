/*
 * Turns JUnit 4 runner notifications into test start, skip and end events through one shared
 * instance and the inherited JUnitIntegrationHelper methods. Each public callback returns early
 * when this is not the instrumented version or its argument is null. Most of them catch every
 * Throwable and pass it to reportException, so a tracking error does not disturb the test run.
 * testStarted registers a test in testRunInfo, failures mark it FAILED there, and testFinished
 * reads that result back before handleTestEnd, so a failure counts only if it arrives between
 * start and finish. The JUnit version is found once by reflection and decides where single
 * failures are handled.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

public class JUnit4WeavingHelper extends JUnitIntegrationHelper {
  private static Logger LOG = LogFactory.getLogger(JUnit4WeavingHelper.class);

  /**
   * Read without locking on every failure and initialization, but written only inside the
   * synchronized trySetJunit4Version; volatile makes that write visible. It stays null when the
   * lookup fails, so the lookup is retried on later events.
   */
  private volatile String JUnit4Version = null;
  /**
   * Shared by every callback on the single instance: testStarted registers names, failures mark
   * them, and testFinished returns the stored result.
   */
  private TestRunInfo testRunInfo = new TestRunInfo();

  public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit4WeavingHelper.class);
  public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);
  /**
   * Boundary for testFailure(Failure): at or above it that callback does nothing, so failures
   * reach testRunInfo only through testFailures.
   */
  private static final ComparableVersion JUNIT_4_11 = new ComparableVersion("4.11");

  private static final JUnit4WeavingHelper INSTANCE = new JUnit4WeavingHelper();

  private JUnit4WeavingHelper() {
    super(JUnitVersionMonitor.JUnitVersion.JUnit4);
  }

  public static JUnit4WeavingHelper getInstance() {
    return INSTANCE;
  }

  /**
   * Emits no test event; it only detects the JUnit version and runs initialization early.
   */
  public void testRunStarted(Description description) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (description == null) {
      LOG.warn("'testRunStarted': description is null.");
      return;
    }

    LOG.info("Starting to run tests. description: '{}'", getHashCode(description));

    try {
      ensureInitialized(description);
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunStarted'", e);
    }
  }

  public void testRunFinished(Result result) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (result == null) {
      LOG.warn("'testRunFinished': result is null.");
      return;
    }

    try {
      ensureInitialized(result);
      LOG.info("Finished all tests for executionId: '{}', {}", getExecutionId(), getTestsCounter());
      // Runs after the log line, which still reports the finishing run's execution id.
      resetExecutionId();
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testRunFinished'", e);
    }
  }

  public void testStarted(Description description, RunNotifier runNotifier) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (description == null) {
      LOG.warn("'testStarted': description is null.");
      return;
    }

    try {
      DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
      // The placeholder test named testDummyVelraDex is skipped here and again in testFinished,
      // so it produces no events.
      if(descriptionWrapper.getMethodName().equals("testDummyVelraDex")) {
        LOG.info("Ignoring dummy VelraDex test start.");
        return;
      }
      // A null notifier skips the stop check, and the test is still reported.
      if (runNotifier != null) {
        boolean pleaseStop = getPleaseStop(runNotifier);
        LOG.debug("Field pleaseStop is set to: '{}'", pleaseStop);
        // Once the run is being stopped, no start event is sent for this test.
        if (pleaseStop) {
          LOG.info("Field pleaseStop is set to: '{}', runNotifier: '{}'", pleaseStop, getHashCode(runNotifier));
          return;
        }
      }
      // Only leaf test descriptions, or suites accepted by isCucumber, produce events; a
      // description covering a whole test class is dropped here.
      if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper)) {
        LOG.info("Ignoring the current description since its not a test. Description: '{}', runNotifier: '{}'", JsonObjectMapper.toJson(description), getHashCode(runNotifier));
        return;
      }

      ensureInitialized(description);
      String testName = descriptionWrapper.getFullTestMethodName();
      initTestStartTime(testName);
      handleTestStart(testName, TestFramework.JUnit4);
      // Registered after the start event; private testFailure uses isStarted to tell a running
      // test's failure from a class-level one.
      testRunInfo.testStarted(testName);
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testStarted'", e);
    }

  }

  public void testFailure(Failure failure) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (failure == null) {
      LOG.warn("'testFailure': failure is null.");
      return;
    }

    try {
      String junit4version = getOrFindJunitVersion(failure);
      // Without a known version the failure is dropped rather than guessed at.
      if (StringUtils.isNullOrEmpty(junit4version)) {
        return;
      }
      ComparableVersion junit4ComparableVersion = new ComparableVersion(junit4version);
      // ComparableVersion compares numerically, so 4.12 returns here while 4.10 and 4.9 fall
      // through, although 4.9 would sort above 4.11 as a plain string.
      if (junit4ComparableVersion.compareTo(JUNIT_4_11) >= 0) {
        // this is a junit4.11 scenario, wait for test finish event
        return;
      }
      // versions below 4.11 report the failure here
      testFailure((Object) failure);
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFailure'", e);
    }
  }

  public void testFailures(List<Failure> failures) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (failures == null) {
      LOG.warn("'testFailures': failures is null.");
      return;
    }

    // The elements are typed Object, so each goes to the private testFailure(Object) overload and
    // is recorded whatever the JUnit version.
    for (Object failure : failures) {
      testFailure(failure);
    }
  }

  public void testAssumptionFailure(Failure failure) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (failure == null) {
      LOG.warn("'testAssumptionFailure': failure is null.");
      return;
    }

    try {
      // An assumption failure is reported as a skip, not as a failure.
      FailureWrapper failureWrapper = new FailureWrapper(failure);
      reportTestIgnored(failureWrapper.getDescription());
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testAssumptionFailure'", e);
    }
  }

  public void testIgnored(Description description) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (description == null) {
      LOG.warn("'testIgnored': description is null.");
      return;
    }

    try {
      reportTestIgnored(description);
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testIgnored'", e);
    }
  }

  public void testFinished(Description description) {
    if (!isInstrumentedVersion()) {
      return;
    }

    if (description == null) {
      LOG.warn("'testFinished': description is null.");
      return;
    }

    try {
      DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
      // Both filters return before initialization or any event is sent.
      if (!descriptionWrapper.isTest() && !isCucumber(descriptionWrapper)) {
        LOG.info("Ignoring the current description since its not a test. Description: '{}'", JsonObjectMapper.toJson(descriptionWrapper));
        return;
      }
      if(descriptionWrapper.getMethodName().equals("testDummyVelraDex")) {
        LOG.info("Ignoring dummy VelraDex test end.");
        return;
      }
      ensureInitialized(description);
      String testName = descriptionWrapper.getFullTestMethodName();
      // The duration comes from the start time stored by initTestStartTime in testStarted.
      long duration = calculateTestDuration(testName);
      // The result comes from testRunInfo, where private testFailure may have set FAILED for this
      // name.
      TestResult testResult = testRunInfo.testFinished(testName);
      handleTestEnd(testName, testResult, duration);
    } catch (Throwable e) {
      reportException(JUnit4WeavingHelper.class, "Unexpected error in 'testFinished'", e);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // private methods

  // Reads the notifier's stop flag; its field name differs between JUnit versions.
  private boolean getPleaseStop(Object runNotifier) {
    String PLEASE_STOP_UP_TO_4_11_INCLUDING = "fPleaseStop";
    String PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE = "pleaseStop";
    // Tries the older field name first and the newer one only if that read gives null; when
    // neither is found the method answers false, so the test proceeds.
    Boolean pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_UP_TO_4_11_INCLUDING);
    if (pleaseStop == null) {
      pleaseStop = (Boolean) ReflectionUtils.getFieldSafeSilent(runNotifier, PLEASE_STOP_FROM_4_12_INCLUDING_AND_ABOVE);
    }
    if (pleaseStop == null) {
      return false;
    }
    return pleaseStop;
  }

  private String getOrFindJunitVersion(Object o) {
    if (StringUtils.isNotEmpty(this.JUnit4Version)) {
      return JUnit4Version;
    }

    trySetJunit4Version(o);

    return JUnit4Version;
  }

  private synchronized void trySetJunit4Version(Object o) {
    if (StringUtils.isNotEmpty(this.JUnit4Version)) {
      // another thread may have set the version while this one waited for the lock
      return;
    }

    try {
      // Loads junit.runner.Version through the loader of the passed JUnit object, so the version
      // comes from the JUnit actually running these tests; id is static, hence invoke(null). Any
      // exception leaves the field unset.
      Class<?> clazz = o.getClass();
      final ClassLoader classLoader = clazz.getClassLoader();
      clazz = classLoader.loadClass("junit.runner.Version");
      Method method = clazz.getMethod("id");
      this.JUnit4Version = (String) (String) method.invoke(null);
    } catch (Exception e) {
      reportException(JUnit4WeavingHelper.class, "Error getting Junit4 version", e);
    }
  }

  private void testFailure(Object failure) {
    FailureWrapper failureWrapper = new FailureWrapper(failure);
    ensureInitialized(failure);

    Object description = failureWrapper.getDescription();
    DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);
    String testName = descriptionWrapper.getFullTestMethodName();

    // A started test is only marked FAILED here and reported later by testFinished; a failure for
    // a name that never started, such as one raised in @BeforeClass, takes the class path.
    if (testRunInfo.isStarted(testName)) {
      LOG.debug("Test '{}' has failed. failure: '{}', description:'{}'", testName, getHashCode(failure), getHashCode(description));
      testRunInfo.setTestResult(testName, TestResult.FAILED);
    } else {
      testClassFailure(descriptionWrapper);
    }
  }

  // if test class has failed (beforeClass), tests have not started. But must be reported.
  private void testClassFailure(DescriptionWrapper descriptionWrapper) {
    Class<?> testClass = descriptionWrapper.getTestClass();

    // Without a class its test methods cannot be listed, so nothing is reported.
    if (testClass == null) {
      LOG.error("Test class is 'null', test failure cannot be handled");
      return;
    }

    List<String> testMethodNames = descriptionWrapper.resloveClassTestMethodsNames();
    LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClass.getName(), testMethodNames);

    // Each method of the failed class is sent as a skip, not as a failure.
    for (String testName : testMethodNames) {
      handleTestSkip(testName, TestFramework.JUnit4);
    }
  }



  private void reportTestIgnored(Object description) {
    DescriptionWrapper descriptionWrapper = new DescriptionWrapper(description);

    ensureInitialized(descriptionWrapper.getDescription());
    String testName = descriptionWrapper.getFullTestMethodName();
    LOG.debug("Test '{}' have been skipped. Description: '{}'", testName, getHashCode(descriptionWrapper.getDescription()));
    // Ignored tests and assumption failures both end here as a skip event.
    handleTestSkip(testName, TestFramework.JUnit4);
  }

  /**
   * Any JUnit object can serve for version detection. Detection runs only while the version is
   * still unknown, and always before the inherited initialization.
   */
  private void ensureInitialized(Object versionReferenceObject) {
    if (StringUtils.isNullOrEmpty(JUnit4Version)) {
      trySetJunit4Version(versionReferenceObject);
    }
    ensureInitialized();
  }

  private boolean isCucumber(DescriptionWrapper descriptionWrapper) {
    boolean isSuite = descriptionWrapper.isSuite();
    boolean childHasTestClass = false;
    for (Object child : descriptionWrapper.getChildren()) {
      DescriptionWrapper childWrapper = new DescriptionWrapper(child);
      if (childWrapper.isTest() && childWrapper.getTestClass() != null) {
        childHasTestClass = true;
        break;
      }
    }

    // A suite counts only when none of its test children has a test class. A suite with no
    // children, or whose test children all lack a class, gives true; one test child with a class,
    // or any non-suite, gives false.
    boolean isCucumber = isSuite && !childHasTestClass;
    return isCucumber;
  }

  private String getHashCode(Object o) {
    // Produces "identity|hashCode" for log correlation; null yields just "0", since
    // identityHashCode(null) is 0.
    int x = System.identityHashCode(o);
    String hashCode = Integer.toString(x);
    if (o != null) {
      hashCode = hashCode + "|" + o.hashCode();
    }
    return hashCode;
  }
}
