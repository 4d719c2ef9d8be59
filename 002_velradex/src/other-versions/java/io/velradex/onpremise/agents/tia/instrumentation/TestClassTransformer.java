package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.core.TIAManager;

/**
 * Holds the state for one class load. bytesAfterTransformation stays null unless the class was
 * actually changed, so callers keep the original bytes.
 */
public class TestClassTransformer {
    static Logger LOG = LogFactory.getLogger(TestClassTransformer.class);

    private TIAManager tiaManager;
    private String className;
    private byte[] classFileBuffer;
    private ClassSignature classSig;
    @Getter
    private TestFramework testFramework = null;
    private boolean dumpInstrumnentedClass;
    @Getter
    private byte[] bytesAfterTransformation = null;

    public TestClassTransformer(TIAManager tiaManager, String className, byte[] classFileBuffer, ClassSignature classSig,
                                boolean dumpInstrumnentedClass) {
        this.tiaManager = tiaManager;
        this.className = className;
        this.classFileBuffer = classFileBuffer;
        this.classSig = classSig;
        this.dumpInstrumnentedClass = dumpInstrumnentedClass;
    }

    public void transform() {
        // Detection runs even when TIA is disabled, so isTestClass() still reports test classes in
        // that case.
        testFramework = tryResolveTestClassFramework();
        if (testFramework == null) {
            LOG.debug("Ignored none test-class '{}'", className);
            return;
        }

        if (!tiaManager.isEnabled()) {
            LOG.debug("TIA is disabled, skip instrumenting of test-class '{}'", className);
            return;
        }

        doTransform();
    }

    public boolean isTestClass() {
        return testFramework != null;
    }

    protected void doTransform() {
        ClassReader cr = new ClassReader(this.classFileBuffer);
        // With flags 0, ASM computes no frames or maxs. This relies on the changes adding only
        // annotations and methods whose code the writer is given directly.
        ClassWriter cw = new ClassWriter(cr, 0);

        TestClassVisitor testClassVisitor = new TestClassVisitor(tiaManager, cw, this.classSig, this.testFramework);
        cr.accept(testClassVisitor, ClassReader.EXPAND_FRAMES);

        if (testClassVisitor.isInstrumented()) {
            // The class bytes are only rewritten when at least one method was changed or injected.
            LOG.info("Test-class '{}' methods were ignored according for TIA recommendations", className, testFramework);

            bytesAfterTransformation = cw.toByteArray();
            if (dumpInstrumnentedClass) {
                ClassDumper.dumpClass(className, bytesAfterTransformation);
            }
        } else {
            LOG.debug("Test-class '{}' was not instrumented for TIA", className);
        }
    }

    protected TestFramework tryResolveTestClassFramework() {
        // The annotation-based check comes first. The TIAManager fallback is only asked when no
        // @Test was found.
        TestFramework testFramework = TestFrameworkTypeDetector.detect(classSig);
        if (testFramework == null) {
            testFramework = tiaManager.detectHiddenTestClass(classSig);
        }

        return testFramework;
    }

}
