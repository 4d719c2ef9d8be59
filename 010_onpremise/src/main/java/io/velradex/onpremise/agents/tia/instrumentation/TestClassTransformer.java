/*
 * Rewrites the bytecode of one candidate test class for test impact analysis; each instance holds
 * the state for a single class. transform() first resolves the test framework from the class
 * signature, asking TIAManager for hidden test classes when static detection finds none. A TestNG
 * class gets the agent's listener added to its Listeners annotation. Other detected classes are
 * rewritten with an ASM visitor when TIA is enabled, except that Cucumber, when its
 * instrumentation is on, only marks Cucumber as running. The result carries the framework and the
 * new bytes; null bytes mean the class stays unchanged.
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
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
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

    /**
     * JVM type descriptor of TestNG's Listeners annotation, and the attribute holding its listener
     * class array, which receives the agent's listener.
     */
    private static final String TESTNG_LISTENERS_DESCRIPTOR = "Lorg/testng/annotations/Listeners;";
    private static final String LISTENERS_FIELD_NAME = "value";

    private TIAManager tiaManager;
    private String className;
    private byte[] classFileBuffer;
    private ClassSignature classSig;

    /**
     * When set, bytecode produced by doTransform is written out through ClassDumper; the TestNG
     * path does not dump.
     */
    @Getter
    private boolean dumpInstrumnentedClass;

    /**
     * Filled by transform(); isTestClass and getBytesAfterTransformation read it.
     */
    private TestTransformResult transformResult = new TestTransformResult();

    private final EventsDispatcherWrapper eventsDispatcherWrapper;

    /**
     * For TestNG only: by default (0) the frames are read and written back as they are; a writer
     * that recomputes them (COMPUTE_FRAMES) goes with a reader that skips them (SKIP_FRAMES). The
     * two flags are meant to be set together.
     */
    @Getter
    @Setter
    private int testNgClassWriterFlag = 0;

    @Getter
    @Setter
    private int testNgClassReaderFlag = 0;

    /**
     * Passed with the configured TestNG test level to TestNGListenerType.toListenerDescriptor to
     * pick which listener descriptor is added.
     */
    @Getter
    @Setter
    private boolean testNgShadeForPowermock;
    
    /**
     * Only when true does a JUnit4WithJunit3Style class get the JUnit3-style visitor; otherwise it
     * gets the generic TestClassVisitor.
     */
    private boolean supportJUnit3StyleTests;

    /**
     * The same map instance goes to the handler and to the JUnit3-style visitor, so both work on
     * one set of entries.
     */
    private final Map<RenamedMethodKey, String> renamedMethods;

    private final RenamedMethodsHandler renamedMethodsHandler;

    private final InstrumentationSettings instrumentationSettings;

    public TestClassTransformer(TIAManager tiaManager, String className, byte[] classFileBuffer,
                                ClassSignature classSig, boolean dumpInstrumentedClass, EventsDispatcher eventsDispatcherWrapper,
                                Map<RenamedMethodKey, String> renamedMethods, boolean supportJUnit3StyleTests, InstrumentationSettings instrumentationSettings) {
        this.tiaManager = tiaManager;
        this.className = className;
        this.classFileBuffer = classFileBuffer;
        this.classSig = classSig;
        this.dumpInstrumnentedClass = dumpInstrumentedClass;
        // The given dispatcher is wrapped before use; only the JUnit3-style visitor receives the
        // wrapper.
        this.eventsDispatcherWrapper = new EventsDispatcherWrapper(eventsDispatcherWrapper);

        this.renamedMethods = renamedMethods;
        this.renamedMethodsHandler = new RenamedMethodsHandler(renamedMethods);

        this.supportJUnit3StyleTests = supportJUnit3StyleTests;
        this.instrumentationSettings = instrumentationSettings;

    }

    /**
     * @return the detected test framework of the class and its byte code after instrumentation, if any
     */
    public TestTransformResult transform() {

        // Runs before detection and visiting, so later call correction sees the entries as
        // adjusted for this class's signature.
        renamedMethodsHandler.adjustRenamedMethodsForInheritance(classSig);

        // Stored before any rewriting, so isTestClass reports a detected framework even when no
        // bytes are produced.
        transformResult.testFramework = resolveTestClassFramework();
        JUnitRunWithAnnotationNotifier.notifyJunitRunWithAnnotation(classSig);
        IgnoreAnnotationLogger.logClassLevelIgnoreAnnotation(classSig);
        // TestNG bypasses shouldTransform, so the listener is added even when TIA is disabled.
        if (TestFramework.TestNG.equals(transformResult.testFramework)) {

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

    /**
     * True only when a framework was found, the class is not a Cucumber class with Cucumber
     * instrumentation on, and TIA is enabled. For example, a Cucumber class with Cucumber
     * instrumentation off falls through to the TIA check.
     */
    private boolean shouldTransform() {
        boolean doTransform = false;

        if (transformResult.testFramework == null) {

            LOG.debug("Ignored none test-class '{}'", className);

        } else {

            if (transformResult.testFramework == TestFramework.Cucumber && instrumentationSettings.getCucumberEnabled()) {

                CucumberMonitor.INSTANCE.setCucumberRunning();

            } else {

                doTransform = tiaManager.isEnabled();

                if (!doTransform) {
                    LOG.debug("TIA is disabled, skip instrumenting of test-class '{}'", className);
                }
            }
        }
        return doTransform;
    }

    /**
     * Defines the bytes in this class's loader as a check; a ClassFormatError or IOException is
     * reported to the TIA manager rather than thrown.
     */
    protected void verifyTransform(byte[] byteCode) {
        try {
            ClassLoadUtils.defineClass(byteCode, this.getClass().getClassLoader());
        } catch (ClassFormatError cfe) {
            tiaManager.notifyTransformError(this.className, "Instrumentation transform verification failed: " + cfe.getMessage());
        } catch (IOException ioe) {
            tiaManager.notifyTransformError(this.className, ioe.getMessage());
        }
    }

    protected void doTransform() {
        try {
            if (null != tiaManager.getExcludedTests()) {
                LOG.debug("Test-class '{}': methods to be transformed '{}' ", className, tiaManager.getExcludedTests().getClassMethods(className));
            }
            ClassReader reader = new ClassReader(classFileBuffer);
            // Flag 0 recomputes neither max stack nor frames, so the frames written come from the
            // reader, expanded by EXPAND_FRAMES, and from the visitor.
            ClassWriter classWriter = new ClassWriter(0);
            TestClassVisitor testClassVisitor;
            if((transformResult.testFramework == TestFramework.JUnit4WithJunit3Style) && supportJUnit3StyleTests) {
                testClassVisitor = new JUnit4ClassVisitorForJUnit3StyleTests(tiaManager, classWriter, classSig, renamedMethods, eventsDispatcherWrapper);
            } else {
                testClassVisitor = new TestClassVisitor(tiaManager, classWriter, classSig, transformResult.testFramework);
            }
            reader.accept(testClassVisitor, ClassReader.EXPAND_FRAMES);
            // An empty array marks "no bytecode"; the length check below turns it into a null
            // transformed result.
            byte[] transformationResult = new byte[0];
            if (testClassVisitor.isInstrumented()) {
                transformationResult = classWriter.toByteArray();
                LOG.debug("Test-class '{}' methods were excluded according to TIA recommendations", className);
            }
            LOG.debug("Test-class '{}': visited  methods '{}' ", className , testClassVisitor.getVisitedMethodNames());

            // The handler receives the instrumented flag, the current result and the original
            // bytes; what it returns decides the outcome below.
            transformationResult = renamedMethodsHandler.correctCallsToRenamedMethods(testClassVisitor.isInstrumented(), transformationResult, classFileBuffer);

            if (transformationResult.length > 0) {
                transformResult.transformed = transformationResult;
                if(dumpInstrumnentedClass) {
                    ClassDumper.dumpClass(className, transformResult.transformed);
                }
            } else {
                LOG.debug("Test-class '{}' was not instrumented for TIA", className);
            }
        } catch (Throwable th) {
            // On failure transformed stays null, so the class loads unchanged, and the error is
            // reported to the TIA manager as well as logged.
            LOG.error(String.format("Exception transforming class %s, error: %s", className, th.getMessage()), th);
            tiaManager.notifyTransformError(this.className, "Instrumentation transform failed: " + th.getMessage());
        }
    }

    /**
     * Signature-based detection comes first; the TIA manager is asked only when it returns null,
     * and a null from both marks a non-test class.
     */
    private TestFramework resolveTestClassFramework() {
        TestFramework testFramework = TestFrameworkTypeDetector.detect(classSig);
        if (testFramework == null) {
            testFramework = tiaManager.detectHiddenTestClass(classSig);
        }
        return testFramework;
    }

    /**
     * Builds a transformer that adds the chosen listener descriptor to the value array of the
     * class's TestNG Listeners annotation.
     */
    private byte[] upsertTestNGListenerAnnotation(String className) {
        UpsertClassAnnotationTransformer upsertClassAnnotationTransformer =
                UpsertClassAnnotation.createTransformerForAddingObjectToArray(className,
                        TESTNG_LISTENERS_DESCRIPTOR,
                        LISTENERS_FIELD_NAME,
                        TestNGListenerType.toListenerDescriptor(tiaManager.getConfiguration().getTiaSettings().getTestNgTestLevel(),
                                testNgShadeForPowermock));
        // The reader and writer flags default to 0 and are meant to be set as a pair.
        upsertClassAnnotationTransformer.setClassWriterFlag(testNgClassWriterFlag);
        upsertClassAnnotationTransformer.setClassReaderFlag(testNgClassReaderFlag);

        return upsertClassAnnotationTransformer.transform(classFileBuffer);
    }

    @Data
    public static class TestTransformResult {
        private TestFramework testFramework = null;
        private byte[] transformed = null;
        public boolean isTestClass() {
            return testFramework != null;
        }
    }
}
