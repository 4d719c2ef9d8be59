/*
 * Holds, for each internal class name, the list of woven methods and the weaving helper method
 * each calls; the subclass builds this map once, in initMapping, on first use. Every lookup goes
 * through getMapping, which builds the map lazily with double-checked locking. A lookup then scans
 * the class's list in order for a name and descriptor match, optionally filtered by case. A class
 * that is not in the map acts as an empty list, so match gives false and the lookups give null.
 */
package io.velradex.onpremise.agents.integrations.infra;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which methods of a test framework's classes are woven, and which static method of the weaving
 * helper each of them calls. Keys are internal (slash separated) class names.
 */
public abstract class InstrumentMapping<T extends Enum<T>> {

    /**
     * Internal name of the class that holds the weaving helper's static methods.
     */
    private final String weavingInternalClassName;
    /**
     * Null until first use; volatile, so a thread that sees it non-null also sees the map fully
     * built by initMapping.
     */
    private volatile Map<String, List<MethodMapping<T>>> mapping;

    protected InstrumentMapping(String weavingInternalClassName) {
        this.weavingInternalClassName = weavingInternalClassName;
    }

    /**
     * Called on the first lookup, under the instance lock; a null result would leave the map unset
     * and make every lookup fail on it.
     */
    protected abstract Map<String, List<MethodMapping<T>>> initMapping();

    public String getWeavingInternalClassName() {
        return weavingInternalClassName;
    }

    public Set<String> getInstrumentedClassNames() {
        // Triggers the lazy build on first call.
        return getMapping().keySet();
    }

    public boolean match(String internalClassName, String methodName, String methodDescriptor) {
        return getMethodMapping(internalClassName, methodName, methodDescriptor) != null;
    }

    /** The first mapping of the method, whatever its case. */
    public MethodMapping<T> getMethodMapping(String internalClassName, String methodName, String methodDescriptor) {
        // Scans in list order, so when one method is mapped for several cases, the first one
        // listed wins.
        for (MethodMapping<T> methodMapping : getClassMappings(internalClassName)) {
            if (methodMapping.getInstrumentedMethodKey().matches(methodName, methodDescriptor)) {
                return methodMapping;
            }
        }
        return null;
    }

    /** The mapping of the method for the given case, or null. */
    public MethodMapping<T> getMethodMapping(String internalClassName, String methodName, String methodDescriptor,
                                             T instrumentationCase) {
        for (MethodMapping<T> methodMapping : getClassMappings(internalClassName)) {
            // Cases are enum constants, so == compares them.
            if (methodMapping.getInstrumentationCase() == instrumentationCase
                    && methodMapping.getInstrumentedMethodKey().matches(methodName, methodDescriptor)) {
                return methodMapping;
            }
        }
        return null;
    }

    private List<MethodMapping<T>> getClassMappings(String internalClassName) {
        List<MethodMapping<T>> classMappings = getMapping().get(internalClassName);
        // An unknown class gives an empty list, so the callers' loops run zero times instead of
        // checking for null.
        return classMappings == null ? Collections.<MethodMapping<T>>emptyList() : classMappings;
    }

    private Map<String, List<MethodMapping<T>>> getMapping() {
        if (mapping == null) {
            synchronized (this) {
                // Checked again under the lock because another thread may have built the map while
                // this one waited; without this check, initMapping could run twice.
                if (mapping == null) {
                    mapping = initMapping();
                }
            }
        }
        return mapping;
    }

    public static class MethodKey {
        private final String methodName;
        private final String methodDescriptor;

        public MethodKey(String methodName, String methodDescriptor) {
            this.methodName = methodName;
            this.methodDescriptor = methodDescriptor;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getMethodDescriptor() {
            return methodDescriptor;
        }

        public boolean matches(String methodName, String methodDescriptor) {
            // Both parts of the key must be non-null, since equals is called on them; the match is
            // on exact strings.
            return this.methodName.equals(methodName) && this.methodDescriptor.equals(methodDescriptor);
        }
    }

    /** A method of the framework that is woven. */
    public static class InstrumentedMethodKey extends MethodKey {
        public InstrumentedMethodKey(String methodName, String methodDescriptor) {
            super(methodName, methodDescriptor);
        }
    }

    /** The weaving helper's static method the woven code calls. */
    public static class WeavingMethodKey extends MethodKey {
        public WeavingMethodKey(String methodName, String methodDescriptor) {
            super(methodName, methodDescriptor);
        }
    }

    /**
     * Links one instrumentation case and woven method to the helper method that the woven code
     * calls; both keys are typed as plain MethodKey.
     */
    public static class MethodMapping<T extends Enum<T>> {
        private final T instrumentationCase;
        private final MethodKey instrumentedMethodKey;
        private final MethodKey weavingMethodKey;

        public MethodMapping(T instrumentationCase, MethodKey instrumentedMethodKey, MethodKey weavingMethodKey) {
            this.instrumentationCase = instrumentationCase;
            this.instrumentedMethodKey = instrumentedMethodKey;
            this.weavingMethodKey = weavingMethodKey;
        }

        public T getInstrumentationCase() {
            return instrumentationCase;
        }

        public MethodKey getInstrumentedMethodKey() {
            return instrumentedMethodKey;
        }

        public MethodKey getWeavingMethodKey() {
            return weavingMethodKey;
        }
    }
}
