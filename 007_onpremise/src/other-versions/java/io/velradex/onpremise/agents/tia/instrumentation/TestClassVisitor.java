/*
 * Decides, while ASM streams a test class through it, which test methods the TIA manager has
 * excluded and rewrites only those. The constructor indexes the method signatures taken from the
 * class's ClassSignature. It also works out which excluded test names have no method declared in
 * the class. `visit` then injects a method for each such name, and `visitMethod` wraps each
 * excluded public, non-static JUnit4/JUnit5 test in `JUnitMethodExcludeVisitor`. A class-level
 * `RunWith` annotation is wrapped in a Mockito muter when the manager has an exclusion set for the
 * class, and `isInstrumented` reports whether anything was changed.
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
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Getter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TestClassVisitor extends ClassVisitor
{

    private static final Logger LOG = LogFactory.getLogger(TestClassVisitor.class);
    private static final String RUN_WITH_DESCRIPTOR = "Lorg/junit/runner/RunWith;";

    private TIAManager tiaManager;

    @Getter
    private TestFramework testFramework;
    @Getter
    private ClassSignature classSig;

    /**
     * Set when a method is wrapped, when super-class methods are injected, or through
     * `setInstrumented`.
     */
    private boolean instrumented = false;
    private String dotClassName;
    /**
     * Keyed by `MethodSignature.getElementId`; `isTestMethod` rebuilds the same key with
     * `MethodNamingUtils.getElementId` to find a visited method's annotations.
     */
    private Map<String, MethodSignature> methodSigsLookup = new HashMap<>();
    /**
     * Excluded test names with no method of that name in `classSig`; filled in the constructor and
     * consumed in `visit`.
     */
    private Set<String> excludeSuperClassMethods = new HashSet<String>();

    private TestAnnotation frameworkTestAnnotation;

    public TestClassVisitor(TIAManager tiaManager, ClassVisitor cv, ClassSignature classSig, TestFramework testFramework)
    {
        super(Opcodes.ASM7, cv);

        LOG.debug("Visiting test class '{}'", classSig.getClassName());

        this.tiaManager = tiaManager;
        this.classSig = classSig;
        this.testFramework = testFramework;
        this.dotClassName = ClassNameConverter.binaryToClassName(classSig.getClassName());
        // Null for frameworks with no `TestFrameworkMeta` entry, such as Cucumber or
        // JUnit4WithJunit3Style, and then `visitMethod` passes every method through unchanged.
        this.frameworkTestAnnotation = TestFrameworkMeta.getTestAnnotation(testFramework);

        // Must come after `dotClassName` is set, because the exclusion lookup is keyed by the
        // dotted class name.
        buildMethodsLookups();
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
    {
        super.visit(version, access, name, signature, superName, interfaces);

        // Runs after `super.visit` so the class header reaches the next visitor before any
        // injected method.
        injectSuperClassExcludedMethods();
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
    {
        MethodVisitor defaultVisitor = super.visitMethod(access, name, desc, signature, exceptions);
        if(testFramework == null)
            return defaultVisitor;
        if(frameworkTestAnnotation == null)
        {
            LOG.warn("test annotation is undefined for class:'{}'(testing framework:'{}')", dotClassName, testFramework);
            return defaultVisitor;
        }

        if(excludeSuperClassMethods.contains(name))
            return defaultVisitor; // we don't instrument methods that belong to super-class.

        if(!shouldBeInstrumented(access, name, desc))
        {
            return defaultVisitor;
        }

        // Only JUnit4 and JUnit5 get wrapped; a TestNG method that passes every check is still
        // returned unchanged.
        switch(testFramework)
        {
            case JUnit4:
            case JUnit5:
            {
                instrumented = true;

                return new JUnitMethodExcludeVisitor(access, name, desc, signature, exceptions,
                        defaultVisitor, dotClassName, testFramework);
            }
            default:
            {
                return defaultVisitor;
            }
        }

    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible)
    {
        if (shouldTrySilenceMockitoRunner(descriptor))
        {
            return new MockitoStubbingValidationMuter(Opcodes.ASM7, cv.visitAnnotation(descriptor, visible), dotClassName);
        }
        return cv.visitAnnotation(descriptor, visible);
    }

    public boolean isInstrumented() {
        return instrumented;
    }

    private void detectSuperClassExcludedMethods(Set<String> actualMethodsNames)
    {
        // Null means the manager holds no exclusions for this class, so the set stays empty and
        // `visit` injects nothing.
        Set<String> allExcluded = tiaManager.getClassExcludedMethods(dotClassName);
        if(allExcluded == null)
            return;
        // Removed from the manager's set before comparing, so this name is never injected as a
        // super-class method.
        allExcluded.remove("testDummyVelraDex");

        // Example: excluded {a, b} while the class declares only a, so only b is recorded.
        for(String excluded : allExcluded)
        {
            if(!actualMethodsNames.contains(excluded))
                excludeSuperClassMethods.add(excluded); // the excluded methods doesn't have a corresponding implementation in the class.
        }

        if(!excludeSuperClassMethods.isEmpty())
            LOG.info("Detected super-class methods, that should be excluded:{}", excludeSuperClassMethods);
    }

    private void injectSuperClassExcludedMethods()
    {

        if(!excludeSuperClassMethods.isEmpty())
        {
            for(String methodName : excludeSuperClassMethods)
            {
                // One injection visitor per name, each handed this visitor; `instrumented` is set
                // once after the loop.
                new InjectExcludedTestMethodVisitor(classSig.getClassName(), methodName, testFramework).accept(this);
            }
            instrumented = true;
        }

    }

    private void buildMethodsLookups() {

        Set<String> actualMethodsNames = new HashSet<String>();

        // Names are stored without descriptors, so overloads count as one name when matching
        // exclusions.
        for (MethodSignature mSig : classSig.getMethods()) {
            methodSigsLookup.put(mSig.getElementId(), mSig);
            actualMethodsNames.add(mSig.getName());
        }

        detectSuperClassExcludedMethods(actualMethodsNames);
    }


    protected boolean shouldBeInstrumented(int access, String name, String desc)
    {
        // A method is handled only if it is not a constructor, is public, passes the static hook
        // and counts as a test method.
        if( !(  (!MethodNamingHelper.isCtor(name)) &&
                (Opcodes.ACC_PUBLIC == (access & Opcodes.ACC_PUBLIC)) &&
                (!decideIfShouldSkipInstrumentationIfStaticMethod(Opcodes.ACC_STATIC == (access & Opcodes.ACC_STATIC))) &&
                (isTestMethod(access, name, desc))) )
        {
            LOG.debug("Skip handling of non-test method '{}'", name);
            return false;
        }

        // Returns true only for tests the manager reports as excluded; non-excluded tests are left
        // untouched.
        return tiaManager.isTestExcluded(dotClassName, name);
    }

    /**
     * Override point: the default skips every static method, and a subclass can return false to
     * allow them.
     */
    protected boolean decideIfShouldSkipInstrumentationIfStaticMethod(boolean isStatic)
    {
        return isStatic;
    }


    private boolean isTestMethod(int access, String name, String desc)
    {
        String elementId = MethodNamingUtils.getElementId(access, dotClassName + "." + name, desc);
        MethodSignature mSig = methodSigsLookup.get(elementId);
        if(mSig != null)
        {
            for(AnnotationInfo anot : mSig.getAnnotations())
            {
                // Compares fully-qualified annotation class names against the framework's test
                // annotation.
                if(anot.getClassName().equals(frameworkTestAnnotation.getClassName()))
                {
                    return true;
                }
            }
        }

        // Any no-arg void method is also treated as a test method.
        if("()V".equals(desc)) {
            return true;
        }

        return false;
    }


    private boolean shouldTrySilenceMockitoRunner(String descriptor)
    {
        // Only a JVM-form `RunWith` descriptor on a class with a non-null exclusion set qualifies,
        // even if that set is empty.
        return RUN_WITH_DESCRIPTOR.equals(descriptor) && (tiaManager.getClassExcludedMethods(dotClassName) != null);
    }

    public void setInstrumented()
    {
        instrumented = true;
    }
}
