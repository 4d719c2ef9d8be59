package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Generated;
import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.instrumentation.BytecodeMethodAccessHelper;
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Visits a test class and wraps the test methods that are excluded by TIA,
 * injecting excluded methods inherited from super-classes.
 */

public class TestClassVisitor extends ClassVisitor {

    private static final Logger         LOG = LogFactory.getLogger(TestClassVisitor.class);

    private static final String         RUN_WITH_DESCRIPTOR = "Lorg/junit/runner/RunWith;";
    private TIAManager tiaManager;
    private TestFramework    testFramework = null;
    private ClassSignature classSig;
    private boolean instrumented = false;
    private String dotClassName;
    private Map<String, MethodSignature> methodSigsLookup = new HashMap<>();
    private Set<String> excludeSuperClassMethods = new HashSet<>();
    private Collection<TestAnnotation> frameworkPossibleTestAnnotations;
    private Set<VisitedMethodInfo> visitedMethods = new HashSet<>();


    public TestClassVisitor(TIAManager tiaManager, ClassVisitor cv, ClassSignature classSig, TestFramework testFramework) {
        super(589824, cv);
        LOG.debug("Visiting test class '{}'", classSig.getClassName());
        this.tiaManager = tiaManager;
        this.classSig = classSig;
        this.testFramework = testFramework;
        dotClassName = ClassNameConverter.binaryToClassName(classSig.getClassName());
        this.frameworkPossibleTestAnnotations = TestFrameworkMeta.getPossibleTestAnnotations(testFramework);

        buildMethodsLookups();
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);

        // We need to inject some methods from superClass, but we can do this only when we already fill visitor's info
        injectSuperClassExcludedMethods();
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        LOG.debug("Visiting the method '{}'class:'{}'(testing framework:'{}'", name, dotClassName, testFramework);

        VisitedMethodInfo visitedMethodInfo = new VisitedMethodInfo(name, desc);
        if (visitedMethods.contains(visitedMethodInfo)){
            LOG.warn("skip method {} with desc {} because it already exists", name, desc);
            return null;
        }

        MethodVisitor defaultVisitor = super.visitMethod(access, name, desc, signature, exceptions);
        visitedMethods.add(visitedMethodInfo);

        // No (known) testFramework detected in this class.
        if (testFramework == null) {
            return defaultVisitor;
        }

        // No test anotation is defined in this framework.
        if (frameworkPossibleTestAnnotations.isEmpty()) {
            LOG.warn("Method:{} test annotation is undefined for class:'{}'(testing framework:'{}')",
                    name, dotClassName, testFramework);
            return defaultVisitor;
        }

        if (excludeSuperClassMethods.contains(name)) {
            return defaultVisitor;
        }

        if (shouldBeInstrumented(access, name, desc)) {
            switch (testFramework) {
                case JUnit4:
                case JUnit5:
                    this.instrumented = true;
                    return new JUnitMethodExcludeVisitor(access, name, desc, signature, exceptions, defaultVisitor, dotClassName, testFramework);
                default:
                    return defaultVisitor;
            }
        }

        return defaultVisitor;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

        if (shouldTrySilenceMockitoRunner(descriptor)){
            return new MockitoStubbingValidationMuter(589824, cv.visitAnnotation(descriptor, visible),dotClassName);
        }

        return cv.visitAnnotation(descriptor, visible);
    }

    public boolean isInstrumented() {
        return instrumented;
    }

    /**
     * Detects the excluded methods that are not declared in this class (inherited from a super-class),
     * so they can be injected later.
     */
    private void detectSuperClassExcludedMethods(Set<String> actualMethodsNames) {
        // Detect all potential methods to be excluded,
        Set<String> allExcluded = tiaManager.getClassExcludedMethods(this.dotClassName);
        if (allExcluded == null) {
            return;
        }
        allExcluded.remove("testDummyVelraDex");

        // Exclude only super-class methods, that are not currently presented in the class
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
                new InjectExcludedTestMethodVisitor(classSig.getClassName(), methodName, testFramework)
                        .accept(this);
            }
            this.instrumented = true;
        }

    }

    private void buildMethodsLookups() {
        Set<String> actualMethodsNames = new HashSet<>();

        for(MethodSignature mSig : classSig.getMethods()) {
            methodSigsLookup.put(mSig.getElementId(), mSig);
            actualMethodsNames.add(mSig.getName());
        }

        detectSuperClassExcludedMethods(actualMethodsNames);
    }

    boolean isRelevantTestMethod(int access, String name) {
        String result;
        Boolean relevant;

        if (MethodNamingHelper.isCtor(name)){
            result = "constructor";
            relevant = false;
        }else if(BytecodeMethodAccessHelper.isPrivate(access)) {
            result = "private";
            relevant = false;
        }else if(BytecodeMethodAccessHelper.isStatic(access) && (testFramework != TestFramework.JUnit4WithJunit3Style)) {
            // static method : treat as test method only for JUnit3
            result = "static";
            relevant = false;
        }else if(!BytecodeMethodAccessHelper.isPublic(access) && (testFramework != TestFramework.JUnit5)) {
            // non public method : treat as test method only for JUnit5
            result = "non public";
            relevant = false;
        }else{
            result = "";
            relevant = true;
        }

        if (!relevant) {
            LOG.info("Skip handling of non-test method '{}', testFramework {}, reason {}", name, testFramework, result);
        }

        return relevant;
    }

    protected boolean shouldBeInstrumented(int access, String name, String desc) {

        // Only relevant test methods are candidates
        if (!isRelevantTestMethod(access, name) || !isTestMethod(access, name, desc)) {
            return false;
        }

        // Check if we want to exclude this method from running
        return tiaManager.isTestExcluded(dotClassName, name);
    }

    private boolean isTestMethod(int access, String methodName, String desc){
        String elementId = MethodNamingUtils.getElementId(access, dotClassName + "." + methodName, desc);
        MethodSignature mSig = methodSigsLookup.get(elementId);
        if (mSig != null) {
            for(AnnotationInfo anot : mSig.getAnnotations()) {
                for(TestAnnotation frameworkExtraTestAnnotation : this.frameworkPossibleTestAnnotations) {
                    if (anot.getClassName().equals(frameworkExtraTestAnnotation.getClassName())) {
                        return true;
                    }
                }
            }
        }

        // Otherwise any no-arg void method is treated as a test method
        return ("()V".equals(desc));
    }

    private boolean shouldTrySilenceMockitoRunner(String descriptor) {
        return RUN_WITH_DESCRIPTOR.equals(descriptor) && (tiaManager.getClassExcludedMethods(dotClassName) != null);
    }

    public void setInstrumented() {
        this.instrumented = true;
    }

    Set<String> getVisitedMethodNames(){
        return visitedMethods.stream().map(VisitedMethodInfo::getName).collect(Collectors.toSet());
    }

    @Generated
    public TestFramework getTestFramework() {
        return testFramework;
    }

    @Generated
    public ClassSignature getClassSig() {
        return classSig;
    }

}
