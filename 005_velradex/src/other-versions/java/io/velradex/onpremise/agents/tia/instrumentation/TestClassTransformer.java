/*
 * Decides how to instrument one loaded class for TIA and produces its rewritten bytecode.
 * transform() first extends inherited renamed-method entries to this class and resolves its test
 * framework, then sends the RunWith and class-level ignore notifications. After that it either
 * adds a listener to TestNG's Listeners annotation or, for other frameworks with TIA enabled,
 * rewrites the class through a TestClassVisitor followed by renamed-call correction. The
 * renamed-methods map is shared between the handler and the JUnit3-style visitor, so entries added
 * before visiting are seen by both. The outcome is a TestTransformResult whose transformed bytes
 * stay null when nothing was produced or an error was caught.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotation;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotationTransformer;
import io.velradex.onpremise.agents.commons.instrument.classloader.ClassLoadUtils;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.io.IOException;
import java.util.Map;

public class TestClassTransformer {
  static Logger LOG = LogFactory.getLogger(TestClassTransformer.class);
  private static final String TESTNG_LISTENERS_DESCRIPTOR = "Lio/velradex/dependencies/org/testng/annotations/Listeners;";
  private static final String LISTENERS_FIELD_NAME = "value";

  private TIAManager tiaManager;
  private String className;
  private byte[] classFileBuffer;
  private ClassSignature classSig;
  @Getter private boolean dumpInstrumnentedClass;
  /**
   * A single result object, filled by transform() and read by getBytesAfterTransformation and
   * isTestClass.
   */
  private TestTransformResult transformResult = new TestTransformResult();
  private final EventsDispatcherWrapper eventsDispatcherWrapper;
  /**
   * These flags are paired: frames skipped on reading must be recomputed on writing. By default
   * (0) they are copied as they are.
   */
  @Getter @Setter private int testNgClassWriterFlag = 0;
  @Getter @Setter private int testNgClassReaderFlag = 0;
  @Getter @Setter private boolean testNgShadeForPowermock;
  private boolean supportJUnit3StyleTests;
  private final Map<RenamedMethodKey,String> renamedMethods;
  private final RenamedMethodsHandler renamedMethodsHandler;
  private final InstrumentationSettings instrumentationSettings;

  public TestClassTransformer(final TIAManager tiaManager, final String className, final byte[] classFileBuffer,
      final ClassSignature classSig, boolean dumpInstrumentedClass, EventsDispatcher eventsDispatcherWrapper,
      Map<RenamedMethodKey,String> renamedMethods, boolean supportJUnit3StyleTests, InstrumentationSettings instrumentationSettings) {
    this.tiaManager = tiaManager;
    this.className = className;
    this.classFileBuffer = classFileBuffer;
    this.classSig = classSig;
    this.dumpInstrumnentedClass = dumpInstrumentedClass;
    this.eventsDispatcherWrapper = new EventsDispatcherWrapper(eventsDispatcherWrapper);
    this.renamedMethods = renamedMethods;
    this.renamedMethodsHandler = new RenamedMethodsHandler(renamedMethods);
    this.supportJUnit3StyleTests = supportJUnit3StyleTests;
    this.instrumentationSettings = instrumentationSettings;
  }

  public TestTransformResult transform() {
    // Must run before any visiting, so that renames inherited from the superclass are in the map
    // the visitors and the handler read.
    renamedMethodsHandler.adjustRenamedMethodsForInheritance(classSig);
    transformResult.testFramework = resolveTestClassFramework();
    JUnitRunWithAnnotationNotifier.notifyJunitRunWithAnnotation(classSig);
    IgnoreAnnotationLogger.logClassLevelIgnoreAnnotation(classSig);

    // TestNG classes get the listener annotation whether or not tiaManager.isEnabled() is true,
    // and they skip the visitor path entirely.
    if (transformResult.testFramework == TestFramework.TestNG) {
      transformResult.transformed = upsertTestNGListenerAnnotation(classSig.getClassName());
    } else if (shouldTransform()) {
      doTransform();
    }
    return transformResult;
  }


  public byte[] getBytesAfterTransformation() {
    return transformResult.transformed;
  }

  public boolean isTestClass() {
    return transformResult.isTestClass();
  }

  private boolean shouldTransform() {
    boolean doTransform = false;
    // A null framework means the class is not a test class; nothing is rewritten.
    if (transformResult.testFramework == null) {
      LOG.debug("Ignored none test-class '{}'", className);

    } else if (transformResult.testFramework == TestFramework.Cucumber && instrumentationSettings.getCucumberEnabled()) {
        // Cucumber with Cucumber support enabled only marks Cucumber as running and returns false;
        // Cucumber with it disabled falls to the TIA check below.
        CucumberMonitor.INSTANCE.setCucumberRunning();

    } else {
      doTransform = tiaManager.isEnabled();
      if (!doTransform) {
        LOG.debug("TIA is disabled, skip instrumenting of test-class '{}'", className);
      }
    }
    return doTransform;
  }

  /**
   * Defines the bytes in this transformer's class loader so that a malformed class shows up as
   * ClassFormatError and is reported to tiaManager instead of being thrown.
   */
  protected void verifyTransform(byte[] byteCode) {
    try {
    ClassLoadUtils.defineClass(byteCode, getClass().getClassLoader());
    } catch (ClassFormatError cfe) {
      tiaManager.notifyTransformError(className, "Instrumentation transform verification failed: " + cfe.getMessage());
    } catch (IOException ioe) {
      tiaManager.notifyTransformError(className, ioe.getMessage());
    }
  }

  protected void doTransform() {
    try {

      if (null != tiaManager.getExcludedTests()) {
        LOG.debug("Test-class '{}': methods to be transformed '{}' ", className,
                  tiaManager.getExcludedTests().getClassMethods(className));
      }

      ClassReader reader = new ClassReader(classFileBuffer);
      ClassWriter classWriter = new ClassWriter(0);

      // The ternary has the lowest precedence, so the JUnit3-style visitor is used only when the
      // framework is JUnit4WithJunit3Style and supportJUnit3StyleTests is true; every other case
      // uses the generic TestClassVisitor.
      TestClassVisitor testClassVisitor = (transformResult.testFramework == TestFramework.JUnit4WithJunit3Style)
              && supportJUnit3StyleTests ? new JUnit4ClassVisitorForJUnit3StyleTests(tiaManager, classWriter, classSig, renamedMethods, eventsDispatcherWrapper) :
              new TestClassVisitor(tiaManager, classWriter, classSig, transformResult.testFramework);


      reader.accept(testClassVisitor, ClassReader.EXPAND_FRAMES);
      // An empty array marks no change; it is replaced only when the visitor reports that it
      // instrumented something.
      byte[] transformationResult = new byte[0];
      if (testClassVisitor.isInstrumented()) {
        transformationResult = classWriter.toByteArray();
        LOG.debug("Test-class '{}' methods were excluded according to TIA recommendations", className);
      }

      LOG.debug("Test-class '{}': visited  methods '{}' ", className, testClassVisitor.getVisitedMethodNames());
      // If the visitor did nothing but renames exist, the handler returns the original bytes or a
      // corrected copy, so the length is above zero and those bytes are still stored below.
      transformationResult = renamedMethodsHandler.correctCallsToRenamedMethods(testClassVisitor.isInstrumented(),
              transformationResult, classFileBuffer);

      // Zero length happens only when the visitor instrumented nothing and the renamed-methods map
      // is empty.
      if (transformationResult.length > 0) {
        transformResult.transformed = transformationResult;
        if (dumpInstrumnentedClass) {
          ClassDumper.dumpClass(className, transformResult.transformed);
        }
      } else {
        LOG.debug("Test-class '{}' was not instrumented for TIA", className);
      }
    } catch (final Throwable th) {
      LOG.error(String.format("Exception transforming class %s, error: %s", className, th.getMessage()), th);
      tiaManager.notifyTransformError(className, "Instrumentation transform failed: " + th.getMessage());
    }
  }

  /**
   * The detector is tried first; only when it finds nothing does tiaManager's hidden-test-class
   * detection get a say, and a null result from both means not a test class.
   */
  private TestFramework resolveTestClassFramework() {

    TestFramework testFramework = TestFrameworkTypeDetector.detect(classSig);
    if (testFramework == null) {
      testFramework = tiaManager.detectHiddenTestClass(classSig);
    }
    return testFramework;
  }

  private byte[] upsertTestNGListenerAnnotation(String className) {

    // The listener descriptor comes from the configured TestNG test level and
    // testNgShadeForPowermock, and it is placed into the value field of the Listeners annotation
    // named by the descriptor constant.
    UpsertClassAnnotationTransformer upsertClassAnnotationTransformer = UpsertClassAnnotation
        .createTransformerForAddingObjectToArray(className, TESTNG_LISTENERS_DESCRIPTOR, LISTENERS_FIELD_NAME,
            TestNGListenerType.toListenerDescriptor(tiaManager.getConfiguration().getTiaSettings().getTestNgTestLevel(), testNgShadeForPowermock));

    // The paired reader and writer flags are passed on as set, so frames skipped on reading are
    // recomputed only if the writer flag asks for it.
    upsertClassAnnotationTransformer.setClassWriterFlag(testNgClassWriterFlag);
    upsertClassAnnotationTransformer.setClassReaderFlag(testNgClassReaderFlag);
    return upsertClassAnnotationTransformer.transform(classFileBuffer);
  }

  @Data
  public static class TestTransformResult {
    private TestFramework testFramework = null;
    private byte[] transformed = null;

    /**
     * True whenever a framework was resolved, even when no bytes were produced, for example with
     * TIA disabled or for Cucumber.
     */
    public boolean isTestClass() {
      return testFramework != null;
    }
  }

}
