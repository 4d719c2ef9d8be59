/*
 * Collects TestNG test methods that are disabled in each class, including those a class inherits
 * from its base classes. Discovery records are stored by class name. Each class that names a base
 * is also listed under that base in a base-to-derived map. Names dropped from the hierarchy are
 * remembered as removed, so later lookups can tell them apart from classes not yet seen. The
 * resulting map from class to disabled methods is filled either from a whole record or one method
 * at a time.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Getter
@Setter
@EqualsAndHashCode
public class TestNGDisabledTestsCollector
{
    private static Logger LOG = LogFactory.getLogger(TestNGDisabledTestsCollector.class);

    /**
     * Keyed by dotted class name; a later record for the same name replaces the earlier one.
     */
    private Map<String, ClassDiscoveryData> classesDiscoveryData = new HashMap<>();
    private ClassHierarchyData classesHierarchyData = new ClassHierarchyData();
    /**
     * Only the keys are read; every value stored is true.
     */
    private Map<String, Boolean> removedClasses = new HashMap<>();
    private Map<String, Set<String>> disabledTests = new HashMap<>();

    /**
     * When the record names a base, the class is appended to that base's derived list so that the
     * base's later propagation reaches it. Adding the same class twice lists it twice under its
     * base.
     */
    public void addClassDiscoveryData(ClassDiscoveryData classDiscoveryData)
    {
        if (classDiscoveryData.getBaseClass() != null)
        {
            classesHierarchyData.addPair(classDiscoveryData.getBaseClass(), classDiscoveryData.getClassName());
        }

        classesDiscoveryData.put(classDiscoveryData.getClassName(), classDiscoveryData);
    }

    /**
     * Empties all four stores, so classes marked removed earlier count as unseen afterwards.
     */
    public void clear()
    {
        classesDiscoveryData.clear();
        classesHierarchyData.baseToDerivedMap.clear();
        disabledTests.clear();
        removedClasses.clear();
    }

    public List<String> getDerivedClasses(String className)
    {
        return classesHierarchyData.getDerivedClasses(className);
    }

    public ClassDiscoveryData getClassData(String className)
    {
        return classesDiscoveryData.get(className);
    }

    public boolean isRemovedClass(String className)
    {
        return removedClasses.containsKey(className);
    }

    /**
     * Stores the record's own set rather than a copy, so methods added to that record later also
     * appear in the result map.
     */
    public void addDisablesTestsClass(ClassDiscoveryData classData)
    {
        disabledTests.put(classData.getClassName(), classData.getDisabledTestMethods());
    }

    /**
     * Drops the class's entry and its descendants' entries from the base-to-derived map, but marks
     * only this class as removed.
     */
    public void removeClassHierarchyData(String className)
    {
        classesHierarchyData.removeClass(className);
        removedClasses.put(className, true);
    }

    public void removeClassDiscoveryData(String className)
    {
        classesDiscoveryData.remove(className);
    }

    /**
     * Creates the set on first use; a duplicate method name leaves the set unchanged.
     */
    public void addDisabledTest(String className, String disabledTestMethod)
    {
        Set <String> classTests = disabledTests.get(className);
        if (classTests == null)
        {
            classTests = new HashSet<>();
        }

        classTests.add(disabledTestMethod);

        disabledTests.put(className, classTests);
    }

    @Override
    public String toString()
    {
        return String.format("repo content:%n" +
                                "disabledTestClasses: %s%n" +
                                "classesDiscoveryData: %s%n" +
                                "classesHierarchyData: %s%n" +
                                "removedClasses: %s",
                toStringDisabledTests(),
                ToStringFormatter.toString(classesDiscoveryData.values()),
                classesHierarchyData,
                ToStringFormatter.toString(removedClasses.keySet())
                );
    }

    public String toStringDisabledTests()
    {
        return ToStringFormatter.toString(disabledTests);
    }

    @NoArgsConstructor
    @Getter @Setter
    @EqualsAndHashCode
    public static class ClassHierarchyData
    {
        /**
         * Maps each base class name to the classes seen extending it, in arrival order.
         */
        private Map<String, List<String>> baseToDerivedMap = new HashMap<>();

        public void addPair(String baseClass, String className)
        {
            List<String> allDerived = null;

            if (baseToDerivedMap.containsKey(baseClass))
            {
                allDerived = baseToDerivedMap.get(baseClass);
            }
            else
            {
                allDerived = new ArrayList<>();
            }
            allDerived.add(className);
            baseToDerivedMap.put(baseClass, allDerived);
        }

        public List<String> getDerivedClasses(String className)
        {
            return baseToDerivedMap.get(className);
        }

        /**
         * Removes this class's key, then recurses into each name it listed, so the keys of the
         * whole subtree go. The class stays in its own base's list. Example: with A→[B] and B→[C],
         * removeClass(A) removes keys A and B.
         */
        public synchronized void removeClass(String className)
        {
            List<String> derived = baseToDerivedMap.get(className);

            if (baseToDerivedMap.containsKey(className))
            {
                baseToDerivedMap.remove(className);
            }

            if (derived != null)
            {
                for (String drv : derived)
                {
                    removeClass(drv);
                }
            }
        }

        @Override
        public String toString()
        {
            return ToStringFormatter.toString(baseToDerivedMap);
        }
    }

    @AllArgsConstructor
    @Getter @Setter
    @EqualsAndHashCode
    public static class ClassDiscoveryData
    {
        /**
         * The name of the direct superclass tracked as base, or null when there is none.
         */
        private String className;
        private boolean abstractClass;
        private String baseClass;
        /**
         * Null until the first disabled method is added or a base's set is attached.
         */
        private Set<String> disabledTestMethods;

        public void addDisabledTestMethod(String testMethod)
        {
            if (disabledTestMethods == null)
            {
                disabledTestMethods = new HashSet<>();
            }

            disabledTestMethods.add(testMethod);
        }

        /**
         * A null input changes nothing. When this class has no set yet, it takes the given set
         * itself, so both classes then share one set and later additions show in both.
         */
        public void attachBaseClassDisabledTestMethods(Set<String> otherDisabledTestMethods)
        {
            if (otherDisabledTestMethods == null)
            {
                return;
            }

            if (disabledTestMethods != null)
            {
                disabledTestMethods.addAll(otherDisabledTestMethods);
            }
            else
            {
                disabledTestMethods = otherDisabledTestMethods;
            }

            LOG.info("base-class disabled tests attached to class '{}' ", className);
        }

        /**
         * Returns false both for a null set and for an empty one.
         */
        public boolean hasDisabledTestMethods()
        {
            return (disabledTestMethods != null) && (!disabledTestMethods.isEmpty());
        }

        @Override
        public String toString()
        {
            return String.format("ClassDiscoveryData (className=%s, baseClass=%s, disabledTestMethods=%s)",
                    className, baseClass, disabledTestMethods);
        }
    }

}
