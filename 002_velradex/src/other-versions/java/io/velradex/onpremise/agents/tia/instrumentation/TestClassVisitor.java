package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Rewrites one test class so that the test methods TIA excludes are disabled. Excluded methods
 * that are inherited from a super class are injected into this class as overrides.
 */
public class TestClassVisitor extends ClassVisitor {
    static Logger LOG = LogFactory.getLogger(TestClassVisitor.class);

    private TIAManager tiaManager;
    private TestFramework testFramework;
    private ClassSignature classSig;
    private boolean instrumented = false;
    private String dotClassName;

    private Map<String, MethodSignature> methodSigsLookup = new HashMap<>();
    private Set<String> excludeSuperClassMethods = new HashSet<>();

    public TestClassVisitor(TIAManager tiaManager, ClassVisitor cv, ClassSignature classSig, TestFramework testFramework) {
        super(Opcodes.ASM7, cv);
        LOG.debug("Visiting test class '{}'", classSig.getClassName());
        this.tiaManager = tiaManager;
        this.classSig = classSig;
        this.testFramework = testFramework;
        this.dotClassName = ClassNameConverter.binaryToClassName(classSig.getClassName());

        // This must run in the constructor, because visit() below needs excludeSuperClassMethods
        // ready before any method is visited.
        buildMethodsLookups();
    }


    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // The overrides are injected right after the class header, before the class's own methods
        // are visited.
        injectSuperClassExcludedMethods();
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor defaultVisitor = super.visitMethod(access, name, desc, signature, exceptions);

        if (testFramework == null) {
            return defaultVisitor;
        }

        // Names in this set are absent from the class's own methods, so this only guards against
        // visiting an injected override a second time.
        if (excludeSuperClassMethods.contains(name)) {
            // Super-class methods are injected
            return defaultVisitor;
        }

        if (shouldBeInstrumented(access, name, desc)) {
            switch (testFramework) {
                case JUnit4:
                case JUnit5:
                    instrumented = true;
                    return new JUnitMethodExcludeVisitor(access, name, desc, signature, exceptions, defaultVisitor, dotClassName, testFramework);
                case TestNG:
                    instrumented = true;
                    // For TestNG the disabled method is also recorded with the detector, because
                    // no separate ignore annotation exists.
                    tiaManager.updateDisabledTestNGTests(dotClassName, name); // for TestNG we just exclude instrumented methods
                    return new TestNGMethodExcludeVisitor(access, name, desc, signature, exceptions, defaultVisitor, dotClassName);
                default:
                    return defaultVisitor;
            }
        }

        return defaultVisitor;
    }

    public boolean isInstrumented() {
        return this.instrumented;
    }

    /**
     * An excluded name that the class does not declare must come from a super class. For example,
     * if excluded = {a, b} and the class declares a, then only b is injected.
     */
    private void detectSuperClassExcludedMethods(Set<String> actualMethodsNames) {
        Set<String> allExcluded = tiaManager.getClassExcludedMethods(dotClassName);
        if (allExcluded == null) {
            return;
        }

        // Filter out all still-existing methods in the class
        for (String excluded : allExcluded) {
            if (!actualMethodsNames.contains(excluded)) {
                excludeSuperClassMethods.add(excluded);
            }
        }

        if (!excludeSuperClassMethods.isEmpty()) {
            LOG.info("Detected super-class methods, that should be excluded:{}", excludeSuperClassMethods);
        }
    }

    private void injectSuperClassExcludedMethods() {
        if (!excludeSuperClassMethods.isEmpty()) {
            for (String methodName : excludeSuperClassMethods) {
                new InjectExcludedTestMethodVisitor(classSig.getClassName(), methodName, testFramework).accept(this);
            }

            // even if the super-class is not instrumented for the test-framework,
            // the current class is already changed and *.class has to be reloaded
            instrumented = true;
        }
    }

    private void buildMethodsLookups() {
        Set<String> actualMethodsNames = new HashSet<>();
        for (MethodSignature mSig : this.classSig.getMethods()) {
            this.methodSigsLookup.put(mSig.getElementId(), mSig);
            actualMethodsNames.add(mSig.getName());
        }

        detectSuperClassExcludedMethods(actualMethodsNames);
    }

    /**
     * Only public, non-static, non-constructor methods are candidates, and they are instrumented
     * only if TIA marks them excluded.
     */
    private boolean shouldBeInstrumented(int access, String name, String desc) {
        if (MethodNamingHelper.isCtor(name) || Opcodes.ACC_PUBLIC != (access & Opcodes.ACC_PUBLIC)
                || Opcodes.ACC_STATIC == (access & Opcodes.ACC_STATIC)) {
            LOG.debug("Skip handling of none-test method '{}'", name);
            return false;
        }

        if (isTestMethod(access, name, desc)) {
            return tiaManager.isTestExcluded(dotClassName, name);
        }

        LOG.debug("Skip handling of none-test method '{}'", name);
        return false;
    }


    private boolean isTestMethod(int access, String name, String desc) {
        String elementId = MethodNamingHelper.getElementId(access, dotClassName + "." + name, desc);
        String frameworkTestAnnotation = TestFrameworkMeta.valueOf(testFramework).getTestAnnotation().getClassName();

        MethodSignature mSig = methodSigsLookup.get(elementId);
        if (mSig != null) {
            for (AnnotationInfo anot : mSig.getAnnotations()) {
                if (anot.getClassName().equals(frameworkTestAnnotation)) {
                    return true;
                }
            }
        }

        // Without the framework's test annotation, any method with no arguments that returns void
        // still counts as a test.
        return "()V".equals(desc);
    }

}
