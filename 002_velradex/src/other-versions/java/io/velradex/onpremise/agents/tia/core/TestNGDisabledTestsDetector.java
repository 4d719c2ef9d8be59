package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.instrumentation.TestAnnotation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Discovers @Test annotation to find disabled TestNG tests
 */
public class TestNGDisabledTestsDetector {

    private static Logger LOG = LogFactory.getLogger(TestNGDisabledTestsDetector.class);

    private static final String ENABLED = "enabled";
    private static final String JAVA_CLASS = "java.";

    private volatile Boolean activated = false;

    @Getter
    private TestNGDisabledTestsCollector dataCollector = new TestNGDisabledTestsCollector();

    public TestNGDisabledTestsDetector() {
        this(false);
    }

    public TestNGDisabledTestsDetector(boolean activate) {
        this.activated = activate;
    }

    public void startTestsDetection() {
        activated = true;
        LOG.info("activated");
    }

    public void stopTestsDetection() {
        activated = false;
        LOG.info("muted");
    }

    public void discoverLoadedClass(ClassSignature classSignature) {
        if (!activated) {
            return;
        }

        // The flag was already checked without the lock, so detection stopped after that check
        // still lets this class be recorded.
        synchronized (this) {
            TestNGDisabledTestsCollector.ClassDiscoveryData classDiscoveryData =
                    new TestNGDisabledTestsCollector.ClassDiscoveryData(ClassVisitorHelper.slashToDot(classSignature.getClassName()), classSignature.isAbstractClass(),
                            resolveValuableSuperName(classSignature), null);

            for (MethodSignature mSig : classSignature.getMethods()) {
                for (AnnotationInfo anot : mSig.getAnnotations()) {
                    if (anot.getClassName().equals(TestAnnotation.TESTNG_TEST.getClassName())) {
                        // A @Test with no explicit "enabled" value counts as enabled, so only an
                        // explicit enabled=false marks the method as disabled.
                        boolean enabled = (Boolean) anot.getSimpleValues().getOrDefault(ENABLED, true);

                        if (!enabled) {
                            classDiscoveryData.addDisabledTestMethod(mSig.getName());
                        }
                    }
                }
            }

            // A class is kept if it has its own disabled tests, or if it may still gain them from
            // a base class. It is ignored once its hierarchy has been removed.
            if (isRelevant(classDiscoveryData)) {
                LOG.info("Discover '{}'", classDiscoveryData.getClassName());
                discoverClassData(classDiscoveryData);
            } else {
                LOG.info("Ignore '{}'", classDiscoveryData.getClassName());
            }
        }
    }

    /**
     * Records a method that the instrumentation itself disabled, as opposed to one found with
     * enabled=false in the loaded class.
     */
    public void addInstrumentedDisabledTest(String className, String disabledTestMethod) {
        if (!activated) {
            return;
        }

        synchronized (this) {
            LOG.info("Adding instrumented disabled method '{}', class '{}'", disabledTestMethod, className);
            dataCollector.addDisabledTest(className, disabledTestMethod);
        }
    }

    public synchronized void clearData() {
        dataCollector.clear();
    }

    public Map<String, Set<String>> getDisabledTests() {
        return dataCollector.getDisabledTests();
    }

    /**
     * The class is stored first, so propagation below can look it up by name. If the base class
     * has not been loaded yet, nothing is propagated now.
     */
    protected void discoverClassData(TestNGDisabledTestsCollector.ClassDiscoveryData classDiscoveryData) {
        dataCollector.addClassDiscoveryData(classDiscoveryData);

        if(classDiscoveryData.getBaseClass() != null) {
            TestNGDisabledTestsCollector.ClassDiscoveryData baseClassData = dataCollector.getClassData(classDiscoveryData.getBaseClass());
            if(baseClassData != null) {
                propagateDisabledTestsToDerivedClasses(dataCollector.getClassData(classDiscoveryData.getBaseClass()));
            } else if(dataCollector.isRemovedClass(classDiscoveryData.getBaseClass())) {
                propagateDisabledTestsToDerivedClasses(classDiscoveryData);
            }
        } else {
            propagateDisabledTestsToDerivedClasses(classDiscoveryData);
        }
    }

    /**
     * Walks down from a class to all known derived classes, adding its disabled methods to each of
     * them. Only concrete classes are reported as test classes with disabled tests. For example,
     * abstract Base with disabled m() and concrete Child extending Base report Child with m().
     */
    protected void propagateDisabledTestsToDerivedClasses(TestNGDisabledTestsCollector.ClassDiscoveryData classData) {
        String className = classData.getClassName();

        List<String> derived = dataCollector.getDerivedClasses(className);
        // A class with no derived classes and no disabled methods cannot contribute anything, so
        // its whole chain up to the top-most class is dropped.
        if (derived == null) {
            if (classData.getDisabledTestMethods() == null) {
                LOG.trace("A 'tail' class '{}' without disabled tests, to be removed ...", className);
                removeClassHierarchy(className);
                return;
            }
        } else {
            // check whether disabled methods should be 'transited' to derived classes
            for (String drvName : derived) {
                TestNGDisabledTestsCollector.ClassDiscoveryData drvData = dataCollector.getClassData(drvName);
                drvData.attachBaseClassDisabledTestMethods(classData.getDisabledTestMethods());
                propagateDisabledTestsToDerivedClasses(drvData);
            }
        }

        // Abstract classes are never run directly, so they only pass their disabled methods down
        // to derived classes.
        if (!classData.isAbstractClass() && classData.getDisabledTestMethods() != null) {
            LOG.info("Detected a test-class '{}' with disabled tests", className);
            dataCollector.addDisablesTestsClass(classData);
        }
    }

    /**
     * Remove all class hierarchy data till top-most class.
     */
    protected void removeClassHierarchy(String className) {
        LOG.trace("Removing '{}' ... ", className);
        dataCollector.removeClassHierarchyData(className);
        TestNGDisabledTestsCollector.ClassDiscoveryData classData = dataCollector.getClassData(className);
        if (classData == null) {
            return;
        }

        List<String> derived = dataCollector.getDerivedClasses(className);
        if (derived != null) {
            for (String drvName : derived) {
                removeClassHierarchy(drvName);
            }
        }

        dataCollector.removeClassHierarchyData(className);
        dataCollector.removeClassDiscoveryData(className);

        String baseName = classData.getBaseClass();
        if (baseName != null) {
            removeClassHierarchy(baseName);
        }
    }


    /**
     * Returns null for JDK super classes such as java.lang.Object, so such a class is treated as a
     * root of the hierarchy.
     */
    protected String resolveValuableSuperName(ClassSignature classSig) {
        String superName = classSig.getSuperName();
        if (superName == null || superName.startsWith(JAVA_CLASS)) {
            return null;
        }

        return superName;
    }

    protected boolean isRelevant(TestNGDisabledTestsCollector.ClassDiscoveryData classDiscoveryData) {
        // Check whether it has any disabled tests
        if (classDiscoveryData.hasDisabledTestMethods()) {
            return true;
        }

        if (classDiscoveryData.getBaseClass() != null
                && !dataCollector.isRemovedClass(classDiscoveryData.getBaseClass())) {
            return true;
        }

        if (classDiscoveryData.getBaseClass() == null
                && !dataCollector.isRemovedClass(classDiscoveryData.getClassName())) {
            return true;
        }

        return false;
    }

}
