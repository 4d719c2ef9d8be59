/*
 * Rewrites a test class as an ASM class visitor so that tests the TIA manager reports as excluded
 * get switched off. The constructor indexes the class's method signatures and treats excluded
 * names that the class does not declare as inherited. visit then injects a method for each of
 * those names. visitMethod wraps each qualifying excluded test method in a JUnit or TestNG exclude
 * visitor, and visitAnnotation wraps a JUnit RunWith annotation in a Mockito stubbing-validation
 * muter when the manager has exclusions for the class.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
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
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * visits a concrete implementation of junit or testng test-class
 *
 */
public class TestClassVisitor extends ClassVisitor{

    private static final Logger LOG = LogFactory.getLogger(TestClassVisitor.class);

    private static final String RUN_WITH_DESCRIPTOR = "Lorg/junit/runner/RunWith;";

    // provides the tests that should be excluded
    private TIAManager tiaManager;

    private TestFramework testFramework;

    private ClassSignature classSig;

    /**
     * Set to true once an exclude visitor is returned or at least one inherited method is
     * injected; read through isInstrumented.
     */
    private boolean instrumented = false;

    private String dotClassName;

    /**
     * Keyed by element id, the same key isTestMethod rebuilds from access, dotted class.method
     * name and descriptor.
     */
    private Map<String, MethodSignature> methodSigsLookup = new HashMap<>();

    /**
     * Excluded names not declared in this class, filled once during construction; visitMethod
     * leaves any method with one of these names unwrapped.
     */
    private Set<String> excludeSuperClassMethods = new HashSet<>();

    private TestAnnotation frameworkTestAnnotation;

    public TestClassVisitor(TIAManager tiaManager, ClassVisitor cv,
                            ClassSignature classSig,
                            TestFramework testFramework) {
        super(Opcodes.ASM7, cv);
        LOG.debug("Visiting test class '{}'", classSig.getClassName());
        this.tiaManager = tiaManager;
        this.classSig = classSig;
        this.testFramework = testFramework;
        this.dotClassName = ClassNameConverter.binaryToClassName(classSig.getClassName());
        this.frameworkTestAnnotation = TestFrameworkMeta.getTestAnnotation(testFramework);
        // Must run after dotClassName is set, because detection queries the manager by the dotted
        // class name.
        buildMethodsLookups();
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // The class header is forwarded before injecting, so downstream visitors receive visit
        // before any injected method.
        super.visit(version, access, name, signature, superName, interfaces);
        // inject super-class@Test methods, such as methods that were inherited from super-class.
        injectSuperClassExcludedMethods();
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor defaultVisitor = super.visitMethod(access, name, desc, signature, exceptions);
        // Without a framework the class passes through unchanged.
        if (this.testFramework == null) {
            return defaultVisitor;
        }
        if(frameworkTestAnnotation == null) {
            LOG.warn("test annotation is undefined for class:'{}'(testing framework:'{}')", dotClassName, this.testFramework);
            return defaultVisitor;
        }
        // Matching is by name only, so every overload with that name is skipped here.
        if(excludeSuperClassMethods.contains(name)) {
            return defaultVisitor;
        }
        // Exclude the specific test method for this test class and method name
        if (shouldBeInstrumented(access, name, desc)) {
            switch (testFramework) {
                case JUnit4:
                case JUnit5:
                    instrumented = true;
                    return new JUnitMethodExcludeVisitor(access, name, desc, signature, exceptions, defaultVisitor, dotClassName, testFramework);
                case TestNG:
                    instrumented = true;
                    // For TestNG the disabled test is also recorded in the manager under the class
                    // and method name.
                    tiaManager.updateDisabledTestNGTests(dotClassName, name);
                    return new TestNGMethodExcludeVisitor(access, name, desc, signature, exceptions, defaultVisitor, dotClassName);
                default:
                    break;
            }
        }
        return defaultVisitor;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        // Mute Mockito stubbing validation for runner annotations of classes that have excluded tests
        if(shouldTrySilenceMockitoRunner(descriptor)) {
            // The muter wraps the annotation visitor returned by the downstream visitor cv, so the
            // annotation itself is still written.
            return new MockitoStubbingValidationMuter(Opcodes.ASM7, cv.visitAnnotation(descriptor, visible), dotClassName);
        }
        return cv.visitAnnotation(descriptor, visible);
    }

    public boolean isInstrumented() {
        return instrumented;
    }


    private void detectSuperClassExcludedMethods(Set<String> actualMethodsNames) {
        // A null result means no exclusions for this class; an empty set also adds nothing.
        Set<String> allExcluded = tiaManager.getClassExcludedMethods(dotClassName);
        if(allExcluded == null) {
            return;
        }
        for(String excluded: allExcluded) {
            // For example, excluded {testA, testB} with only testA declared here leaves
            // excludeSuperClassMethods as {testB}.
            if(!actualMethodsNames.contains(excluded)) {
                this.excludeSuperClassMethods.add(excluded);
            }
        }
        if(!excludeSuperClassMethods.isEmpty()) {
            LOG.info("Detected super-class methods, that should be excluded:{}", excludeSuperClassMethods );
        }
    }

    private void injectSuperClassExcludedMethods() {
        if(!excludeSuperClassMethods.isEmpty()) {
            for(String methodName: excludeSuperClassMethods){
                InjectExcludedTestMethodVisitor mvInject = new InjectExcludedTestMethodVisitor(classSig.getClassName(), methodName, this.testFramework);
                mvInject.accept(this);
            }
            this.instrumented = true;
        }
    }

    private void buildMethodsLookups() {
        Set<String> actualMethodsNames = new HashSet();
        for(MethodSignature mSig: classSig.getMethods()) {
            methodSigsLookup.put(mSig.getElementId(), mSig);
            actualMethodsNames.add(mSig.getName());
        }
        detectSuperClassExcludedMethods(actualMethodsNames);
    }

    private boolean shouldBeInstrumented(int access, String name, String desc) {
        // ACC_PUBLIC is 0x0001, so the masked value equals 1 only for public methods; constructors
        // and static methods are never treated as tests.
        if(!MethodNamingHelper.isCtor(name) && 1 == (access & Opcodes.ACC_PUBLIC) && Opcodes.ACC_STATIC != (access & Opcodes.ACC_STATIC)
                && isTestMethod(access, name, desc)) {
            return tiaManager.isTestExcluded(dotClassName, name);
        }
        LOG.debug("Skip handling of none-test method '{}'", name);
        return false;
    }

    private boolean isTestMethod(int access, String name, String desc) {
        // The lookup finds nothing when the visited method was not in the signatures collected at
        // construction, and the annotation check is then skipped.
        String elementId = MethodNamingUtils.getElementId(access, dotClassName + "." + name, desc);
        MethodSignature mSig = methodSigsLookup.get(elementId);
        if(mSig != null) {
            for(AnnotationInfo anot: mSig.getAnnotations()){
                if(anot.getClassName().equals(this.frameworkTestAnnotation.getClassName())) {
                    return true;
                }
            }
        }
        // If no framework test annotation matches, any method taking no arguments and returning
        // void counts as a test. For example, a public void setUp() passes here and is then
        // filtered only by isTestExcluded.
        return "()V".equals(desc);
    }

    private boolean shouldTrySilenceMockitoRunner(String descriptor) {
        // An empty but non-null exclusion set still counts, so the RunWith annotation gets the
        // muter.
        return RUN_WITH_DESCRIPTOR.equals(descriptor) && tiaManager.getClassExcludedMethods(dotClassName) != null;
    }
}
