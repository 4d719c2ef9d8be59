package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the instrumented methods once for all coverage contexts; the index of a method in
 * the list is its runtime id.
 */
public class MethodDataCollector {

    private final List<MethodData> methods = new ArrayList<>();

    public synchronized int registerMethod(String uniqueId, String fileName) {
        // Ids are 0, 1, 2 in registration order. The same method registered twice gets two ids.
        int methodId = methods.size();
        methods.add(new MethodData(uniqueId, fileName, methodId));
        return methodId;
    }

    public synchronized MethodData getMethodData(int methodId) {
        // An id that was never registered throws IndexOutOfBoundsException.
        return methods.get(methodId);
    }
}
