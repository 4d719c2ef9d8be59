/*
 * Scans classes as they load for TestNG test methods marked enabled=false. Through the class
 * hierarchy, it works out which concrete classes carry disabled tests, either their own or ones
 * inherited from bases. Each loaded class becomes a record in the collector. A class's disabled
 * methods are then pushed down to every known derived class. A chain that ends in a class with no
 * disabled methods is removed upward toward its root. Classes may load in any order: a class whose
 * base is not yet seen waits until the base's propagation reaches it. Scanning runs only while the
 * detector is activated.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.instrumentation.TestAnnotation;
import lombok.Getter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestNGDisabledTestsDetector
{
    private static Logger LOG = LogFactory.getLogger(TestNGDisabledTestsDetector.class);
    private static final String ENABLED = "enabled";
    private static final String JAVA_CLASS = "java.";

    /**
     * Read without the lock, so inactive calls return at once; volatile makes changes from other
     * threads visible.
     */
    private volatile Boolean activated = false;
    @Getter
    private TestNGDisabledTestsCollector dataCollector = new TestNGDisabledTestsCollector();

    public TestNGDisabledTestsDetector()
    {
        this(false);
    }

    public TestNGDisabledTestsDetector(boolean activate)
    {
        this.activated = activate;
    }

    public void startTestsDetection()
    {
        this.activated = true;
        LOG.debug("activated");
    }

    public void stopTestsDetection()
    {
        this.activated = false;
        LOG.debug("muted");
    }

    /**
     * A missing enabled value counts as enabled. The record is only passed on when isRelevant
     * accepts it.
     */
    public void discoverLoadedClass(ClassSignature classSignature)
    {
        if (!activated)
        {
            return;
        }

        // The flag is checked before the lock is taken, so a call already past the check still
        // finishes after detection is stopped.
        synchronized (this)
        {
            TestNGDisabledTestsCollector.ClassDiscoveryData classDiscoveryData = new TestNGDisabledTestsCollector.ClassDiscoveryData(
                    ClassVisitorHelper.slashToDot(classSignature.getClassName()),
                    classSignature.isAbstractClass(),
                    resolveValuableSuperName(classSignature),
                    null);

            for (MethodSignature mSig : classSignature.getMethods())
            {
                for (AnnotationInfo anot : mSig.getAnnotations())
                {
                    if (anot.getClassName().equals(TestAnnotation.TESTNG_TEST.getClassName()))
                    {
                        Boolean enabledValue = (Boolean)anot.getSimpleValues().get(ENABLED);
                        boolean enabled =  (enabledValue != null)? enabledValue : Boolean.TRUE;

                        if (!enabled)
                        {
                            classDiscoveryData.addDisabledTestMethod(mSig.getName());
                        }
                    }
                }
            }

            if (isRelevant(classDiscoveryData))
            {
                LOG.debug("Discover '{}'", classDiscoveryData.getClassName());
                discoverClassData(classDiscoveryData);
            }
            else
            {
                LOG.debug("Ignore '{}'", classDiscoveryData.getClassName());
            }
        }


    }

    /**
     * The method goes straight into the result map without any hierarchy handling. The call also
     * turns detection on.
     */
    public void addInstrumentedDisabledTest(String className, String disabledTestMethod)
    {
        startTestsDetection();

        synchronized (this)
        {
            LOG.debug("Adding instrumented disabled method '{}', class '{}'", disabledTestMethod, className);
            dataCollector.addDisabledTest(className, disabledTestMethod);
        }
    }

    public synchronized void clearData()
    {
        dataCollector.clear();
    }

    public Map<String, Set<String>> getDisabledTests()
    {
        return dataCollector.getDisabledTests();
    }

    /**
     * When the base is known, propagation starts from the base's record so that the base's methods
     * reach this class. It starts from this class when the base was removed or there is none. A
     * class whose base is neither known nor removed waits; it is already listed under that base.
     */
    protected void discoverClassData(TestNGDisabledTestsCollector.ClassDiscoveryData classDiscoveryData)
    {
        dataCollector.addClassDiscoveryData(classDiscoveryData);

        if (classDiscoveryData.getBaseClass() != null)
        {
            TestNGDisabledTestsCollector.ClassDiscoveryData baseClassData = dataCollector.getClassData(classDiscoveryData.getBaseClass());

            if (baseClassData != null)
            {
                propagateDisabledTestsToDerivedClasses(dataCollector.getClassData(classDiscoveryData.getBaseClass()));
            }
            else if (dataCollector.isRemovedClass(classDiscoveryData.getBaseClass()))
            {
                propagateDisabledTestsToDerivedClasses(classDiscoveryData);
            }
        }
        else
        {
            propagateDisabledTestsToDerivedClasses(classDiscoveryData);
        }
    }

    /**
     * Walks the subtree depth-first, merging this class's methods into each derived class before
     * that class spreads further. Example: abstract A disables m and concrete B extends A.
     * Propagating A gives B the set {m} and records B; A itself is not recorded.
     */
    protected void propagateDisabledTestsToDerivedClasses(TestNGDisabledTestsCollector.ClassDiscoveryData classData)
    {
        String className = classData.getClassName();
        List<String> derived = dataCollector.getDerivedClasses(className);

        // A leaf class with no disabled methods is not a test class worth keeping, so it and its
        // chain are removed.
        if (derived == null)
        {
            if (classData.getDisabledTestMethods() == null)
            {
                LOG.trace("A 'tail' class '{}' without disabled tests, to be removed ...", className);
                removeClassHierarchy(className);
                return;
            }
        }
        else
        {
            for (String drvName : derived)
            {
                TestNGDisabledTestsCollector.ClassDiscoveryData drvData = dataCollector.getClassData(drvName);
                drvData.attachBaseClassDisabledTestMethods(classData.getDisabledTestMethods());

                propagateDisabledTestsToDerivedClasses(drvData);
            }
        }

        if (!classData.isAbstractClass() && classData.getDisabledTestMethods() != null)
        {
            LOG.debug("Detected a test-class '{}' with disabled tests", className);
            dataCollector.addDisablesTestsClass(classData);
        }
    }


    /**
     * Marks the name removed even when no record exists for it. If a record exists, the record is
     * deleted and the walk repeats for its base. The walk stops at the first name without a
     * record, and that name is still marked removed.
     */
    protected void removeClassHierarchy(String className)
    {
        LOG.trace("Removing '{}' ... ", className);

        dataCollector.removeClassHierarchyData(className);

        TestNGDisabledTestsCollector.ClassDiscoveryData classData = dataCollector.getClassData(className);
        if (classData != null)
        {
            List<String> derived = dataCollector.getDerivedClasses(className);
            if (derived != null)
            {
                for (String drvName : derived)
                {
                    removeClassHierarchy(drvName);
                }
            }

            dataCollector.removeClassHierarchyData(className);
            dataCollector.removeClassDiscoveryData(className);

            String baseName = classData.getBaseClass();
            if (baseName != null)
            {
                removeClassHierarchy(baseName);
            }
        }
    }

    /**
     * Classes extending a type whose name starts with "java." are treated as roots.
     */
    protected String resolveValuableSuperName(ClassSignature classSig)
    {
        String superName = classSig.getSuperName();

        if ((superName == null) || (superName.startsWith(JAVA_CLASS)))
        {
            return null;
        }

        return superName;
    }

    /**
     * Example: B extends a removed class A and disables nothing, so B is ignored. Had B disabled a
     * method, it would be kept and would propagate from itself.
     */
    protected boolean isRelevant(TestNGDisabledTestsCollector.ClassDiscoveryData classDiscoveryData)
    {
        if (classDiscoveryData.hasDisabledTestMethods())
        {
            return true;
        }

        if ((classDiscoveryData.getBaseClass() != null)
                && (!dataCollector.isRemovedClass(classDiscoveryData.getBaseClass())))
        {
            return true;
        }

        if ((classDiscoveryData.getBaseClass() == null)
                && (!dataCollector.isRemovedClass(classDiscoveryData.getClassName())))
        {
            return true;
        }

        return false;
    }

}
