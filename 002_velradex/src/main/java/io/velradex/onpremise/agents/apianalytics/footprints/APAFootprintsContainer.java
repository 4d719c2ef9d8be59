/*
 * Maps each class name and method id pair to the index that the base container's addMethod
 * returns, so a hit can be turned into a footprint index. addClassMethods builds footprints from a
 * discovery result and adds only pairs not yet mapped, so exploring the same class again creates
 * no duplicates. Registration and lookup are synchronized on the container instance, which keeps
 * the check-then-add in addClassMethods from interleaving with other calls.
 */
package io.velradex.onpremise.agents.apianalytics.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.apianalytics.instrument.ClassDiscoveryDTO;
import io.velradex.onpremise.agents.commons.footprints.MethFootprintsContainer;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class APAFootprintsContainer extends MethFootprintsContainer<APAMethodFootprint> {

    private static Logger LOG = LogFactory.getLogger(APAFootprintsContainer.class);

    // class methods lookup keys
    static class MethodsToIndexLookup {
        /**
         * Outer key is the class name, inner key the method id, value the footprint index.
         */
        private Map<String, Map<String, Integer>> classMethodToIndexKey;

        MethodsToIndexLookup() {
            this.classMethodToIndexKey = new HashMap<String, Map<String, Integer>>();
        }

        /**
         * A missing class or a missing method id both give the METHOD_ID_NOT_EXISTS sentinel.
         */
        int getMethodIndex(String className, String methodId) {
            if (classMethodToIndexKey.containsKey(className) && classMethodToIndexKey.get(className).containsKey(methodId))
                return classMethodToIndexKey.get(className).get(methodId);

            return METHOD_ID_NOT_EXISTS;
        }

        /**
         * The inner map is created on a class's first method; storing it again below is harmless
         * for known classes, and a repeated methodId overwrites its earlier index.
         */
        void addMethodKey(String className, String methodId, int methodIndex) {
            Map<String, Integer> classMethodKeys;
            if (classMethodToIndexKey.containsKey(className))
                classMethodKeys = classMethodToIndexKey.get(className);
            else
                classMethodKeys = new HashMap<String, Integer>();

            classMethodKeys.put(methodId, methodIndex);
            LOG.debug("class '{}': added methodIndex:'{}' for methodId:'{}'", className, methodIndex, methodId);
            classMethodToIndexKey.put(className, classMethodKeys);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            Set<String> classNames = classMethodToIndexKey.keySet();
            int ctr = 1;
            for (String key : classNames) {
                // %3s pads the counter to three characters, e.g. "+++ [  1] class 'a.B' lookup
                // :...".
                buf.append(String.format("+++ [%3s] class '%s' lookup :%s", ctr++, key, ToStringFormatter.toString(classMethodToIndexKey.get(key))));
                // ctr is already incremented, so a newline goes between entries but not after the
                // last: with two classes, ctr is 2 after the first (newline) and 3 after the
                // second (none).
                if (ctr <= classNames.size())
                    buf.append("\n");
            }
            return buf.toString();
        }
    }

    private MethodsToIndexLookup methodsLookup;

    /**
     * Sentinel -1 returned by lookups for unknown pairs.
     */
    public static int METHOD_ID_NOT_EXISTS = -1;

    public APAFootprintsContainer() {
        this.methodsLookup = new MethodsToIndexLookup();
    }

    public synchronized void addClassMethods(ClassDiscoveryDTO dto) {
        List<APAMethodFootprint> classFootprints = dto.buildFootprints();
        for (APAMethodFootprint methodFootprint : classFootprints) {
            // Skipping mapped pairs keeps one footprint per class and method id, even when a class
            // is added again.
            int methoodIndex = getMethodIndex(dto.getClassName(), methodFootprint.getMethodId());
            if (methoodIndex == METHOD_ID_NOT_EXISTS) {
                // The index from the base container is what the lookup stores and what hits are
                // later applied to.
                methoodIndex = addMethod(methodFootprint);
                methodsLookup.addMethodKey(dto.getClassName(), methodFootprint.getMethodId(), methoodIndex);
            }
        }
        LOG.trace("MethodsLookup:\n{}", toStringLookup());
    }

    public synchronized int getMethodIndex(String className, String methodId) {
        return methodsLookup.getMethodIndex(className, methodId);
    }

    public String toStringLookup() {
        return methodsLookup.toString();
    }

    @Override
    protected APAMethodFootprint[] allocateFootprintsArray(int size) {
        return new APAMethodFootprint[size];
    }
}
