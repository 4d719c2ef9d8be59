/*
 * Decides how a single test class's bytecode is rewritten for test impact analysis and keeps the
 * rewritten bytes. transform first adjusts renamed-method bookkeeping for inheritance and resolves
 * the framework: the type detector runs first, then the manager's hidden-test-class check. It then
 * reports RunWith runners and class-level ignore annotations. TestNG classes get the agent
 * listener added to their Listeners annotation. Cucumber classes only flag the monitor, and other
 * detected frameworks go through an ASM visitor when TIA is enabled. The outcome lives in
 * TestTransformResult, so transform must run before getBytesAfterTransformation or isTestClass
 * give meaningful answers.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotation;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotationTransformer;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;

public class TestClassTransformer {

    static Logger LOG = LogFactory.getLogger(TestClassTransformer.class);

    /**
     * JVM descriptor of the TestNG Listeners annotation; the next constant names its array element
     * that receives the agent listener.
     */
    private static final String TESTNG_LISTENERS_DESCRIPTOR = "Lorg/testng/annotations/Listeners;";
    private static final String LISTENERS_FIELD_NAME = "value";


    private TIAManager tiaManager;
    private String className;
    private byte[] classFileBuffer;
    private ClassSignature classSig;
    @Getter
    private boolean dumpInstrumnentedClass;
    /**
     * Filled in by transform and returned to the caller as is; transformed stays null when no
     * bytes were produced.
     */
    private TestTransformResult transformResult = new TestTransformResult();
    private final EventsDispatcherWrapper eventsDispatcherWrapper;

    /**
     * Passed unchanged to the TestNG annotation transformer's writer; 0 asks ASM to compute
     * nothing.
     */
    @Getter
    @Setter
    private int testNgClassWriterFlag = 0;

    @Getter
    @Setter
    private int testNgClassReaderFlag = 0;

    /**
     * Feeds TestNGListenerType.toListenerDescriptor to choose which listener descriptor is
     * inserted.
     */
    @Getter
    @Setter
    private boolean testNgShadeForPowermock;

    /**
     * Only consulted when the framework is JUnit4WithJunit3Style, to select the dedicated visitor.
     */
    private boolean supportJUnit3StyleTests;

    /**
     * The same map backs the handler and is handed to the JUnit3-style visitor.
     */
    private final Map<RenamedMethodKey, String> renamedMethods;
    private final RenamedMethodsHandler renamedMethodsHandler;

    public TestClassTransformer(TIAManager tiaManager, String className, byte[] classFileBuffer,
                                ClassSignature classSig, boolean dumpInstrumentedClass,
                                EventsDispatcher eventsDispatcherWrapper,
                                Map<RenamedMethodKey, String> renamedMethods,
                                boolean supportJUnit3StyleTests) {
        this.tiaManager = tiaManager;
        this.className = className;
        this.classFileBuffer = classFileBuffer;
        this.classSig = classSig;
        this.dumpInstrumnentedClass = dumpInstrumentedClass;
        this.eventsDispatcherWrapper = new EventsDispatcherWrapper(eventsDispatcherWrapper);
        this.renamedMethods = renamedMethods;
        this.renamedMethodsHandler = new RenamedMethodsHandler(renamedMethods);
        this.supportJUnit3StyleTests = supportJUnit3StyleTests;
    }

    public TestClassTransformer.TestTransformResult transform() {
        //adjust renamed methods for inheritance
        renamedMethodsHandler.adjustRenamedMethodsForInheritance(classSig);
        transformResult.testFramework = resolveTestClassFramework();

        JUnitRunWithAnnotationNotifier.notifyJunitRunWithAnnotation(classSig);
        IgnoreAnnotationLogger.logClassLevelIgnoreAnnotation(classSig);

        // TestNG listeners instrumentation: add the agent listener to the class listeners annotation.
        if (transformResult.testFramework == TestFramework.TestNG) {
            // This branch skips shouldTransform, so the listener is added even when TIA is
            // disabled.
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
     * Three cases: no framework gives false, Cucumber marks the monitor running and gives false,
     * and any other framework follows tiaManager.isEnabled().
     */
    private boolean shouldTransform() {
        boolean doTransform = false;

        // Non test-classes
        if (transformResult.testFramework == null) {
            LOG.debug("Ignored none test-class '{}'", className);
        } else if (transformResult.testFramework == TestFramework.Cucumber) {
            CucumberMonitor.INSTANCE.setCucumberRunning();
        } else {
            doTransform = tiaManager.isEnabled();
            if (!doTransform) {
                LOG.debug("TIA is disabled, skip instrumenting of test-class '{}'", className);
            }
        }

        return doTransform;
    }

    protected void doTransform() {
        ClassReader reader = new ClassReader(classFileBuffer);
        // With flags 0, ASM computes neither max stack/locals nor frames, so the visitors must
        // keep these valid themselves.
        ClassWriter cw = new ClassWriter(0);
        // The JUnit3-style visitor is used only when both the framework matches and support is
        // switched on; otherwise the generic visitor gets the framework.
        TestClassVisitor testClassVisitor = transformResult.testFramework == TestFramework.JUnit4WithJunit3Style
                && supportJUnit3StyleTests
                ? new JUnit4ClassVisitorForJUnit3StyleTests(tiaManager, cw, classSig, renamedMethods, eventsDispatcherWrapper)
                : new TestClassVisitor(tiaManager, cw, classSig, transformResult.testFramework);
        reader.accept(testClassVisitor, ClassReader.EXPAND_FRAMES);

        // An empty array means "no change"; the length check below relies on it.
        byte[] transformationResult = new byte[0];
        if (testClassVisitor.isInstrumented()) {
            //test-class was instrumented for TIA -- get the transformed byte-code.
            transformationResult = cw.toByteArray();
            LOG.debug("Test-class '{}' methods were excluded according for TIA recommendations", className);
        }

        // The handler receives the instrumented flag, the possibly empty rewritten bytes and the
        // original buffer, so it can yield bytes even when the visitor changed nothing.
        transformationResult = renamedMethodsHandler.correctCallsToRenamedMethods(testClassVisitor.isInstrumented(), transformationResult, classFileBuffer);

        // Only a non-empty result is stored and, if requested, dumped; otherwise transformed stays
        // null.
        if (transformationResult.length > 0) {
            this.transformResult.transformed = transformationResult;
            if (dumpInstrumnentedClass) {
                ClassDumper.dumpClass(className, this.transformResult.transformed);
            }
        } else {
            LOG.debug("Test-class '{}' was not instrumented for TIA", className);
        }
    }


    /**
     * A null result marks the class as not a test class.
     */
    private TestFramework resolveTestClassFramework() {
        // Inspect the class model to identify the use of known test-frameworks
        TestFramework testFramework = TestFrameworkTypeDetector.detect(classSig);

        if (testFramework == null) {
            //Check if this is a hidden test class
            testFramework = tiaManager.detectHiddenTestClass(classSig);
        }

        return testFramework;
    }

    /**
     * The descriptor added is chosen from the configured TestNG test level and the
     * shade-for-powermock flag; the returned bytes are stored without a length check.
     */
    private byte[] upsertTestNGListenerAnnotation(String className) {
        UpsertClassAnnotationTransformer upsertClassAnnotationTransformer =
                UpsertClassAnnotation.createTransformerForAddingObjectToArray(
                        className,
                        TESTNG_LISTENERS_DESCRIPTOR,
                        LISTENERS_FIELD_NAME,
                        TestNGListenerType.toListenerDescriptor(
                                tiaManager.getConfiguration().getTiaSettings().getTestNgTestLevel(),
                                testNgShadeForPowermock)
                );

        // Reader and writer flags are configurable per instance; by default the frames are read
        // and written back as they are.
        upsertClassAnnotationTransformer.setClassWriterFlag(testNgClassWriterFlag);
        upsertClassAnnotationTransformer.setClassReaderFlag(testNgClassReaderFlag);

        return upsertClassAnnotationTransformer.transform(classFileBuffer);
    }


    @Data
    public static class TestTransformResult {
        private TestFramework testFramework = null;
        private byte[] transformed = null;

        /**
         * Cucumber classes count as test classes here even though they are never rewritten.
         */
        public boolean isTestClass() {
            return testFramework != null;
        }
    }
}
