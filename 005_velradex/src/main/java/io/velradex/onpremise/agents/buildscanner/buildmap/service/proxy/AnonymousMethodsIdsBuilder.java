/*
 * Reassigns element ids so that methods which would otherwise share an id stay distinct. Each
 * signature's id is recomputed from access, class, the name after
 * MethodNamingHelper.removeLambdaIndex, and descriptor. Signatures with equal ids are grouped in a
 * map, and each group is sorted by start line and given a positional suffix. The input objects are
 * changed in place and returned in a new list whose order follows the map's key iteration rather
 * than the input order.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In case java file contains anonymous methods, there is a risk that elementIds would collide for methods in the same line.
 *
 */
public class AnonymousMethodsIdsBuilder {

    /**
     * Groups signatures by their recomputed element id.
     */
    private Map<String, List<MethodSignature>> anonymousMethods = new HashMap<>();

    /**
     * Null or empty input returns null, not an empty list.
     */
    public List<MethodSignature> build(List<MethodSignature> methodSignatures) {
        if (methodSignatures == null || methodSignatures.isEmpty()) {
            return null;
        }
        stripLambdaIndexAndCollectMethodsToMap(methodSignatures);
        List<MethodSignature> sigWithNewIds = new ArrayList<>();
        tailIndexToMethodElementIds(sigWithNewIds);
        return sigWithNewIds;
    }

    private void stripLambdaIndexAndCollectMethodsToMap(List<MethodSignature> methodSignatures) {
        for (MethodSignature currMethod: methodSignatures) {
            String newElementId = removeIndexFromElementId(currMethod);
            currMethod.setElementId(newElementId);
            // it will be overriden with new elementId once collecting is finished
            if (anonymousMethods.containsKey(newElementId)) {
                anonymousMethods.get(currMethod.getElementId()).add(currMethod);
            } else {
                List<MethodSignature> methods = new ArrayList<>();
                methods.add(currMethod);
                anonymousMethods.put(newElementId, methods);
            }
        }
    }

    private void tailIndexToMethodElementIds(List<MethodSignature> sigWithNewIds) {
        for (String methodId: anonymousMethods.keySet()) {
            anonymousMethods.put(methodId, sortAndAppendIndexToId(anonymousMethods.get(methodId)));
            sigWithNewIds.addAll(anonymousMethods.get(methodId));
        }
    }

    private List<MethodSignature> sortAndAppendIndexToId(List<MethodSignature> methods) {
        Collections.sort(methods, new Comparator<MethodSignature>() {
            @Override
            public int compare(MethodSignature sig1, MethodSignature sig2) {
                if (sig1.getStartLineNumber() == null || sig2.getStartLineNumber() == null) {
                    return 0;
                }

                return (sig1.getStartLineNumber()).compareTo(sig2.getStartLineNumber());
            }
        });
        for (int i = 0; i < methods.size(); i++) {
            MethodSignature currMethod = methods.get(i);
            currMethod.setElementId(currMethod.getElementId() + "_" + i);
        }
        return methods;
    }

    /**
     * The name goes through MethodNamingHelper.removeLambdaIndex before MethodNamingUtils builds
     * the id, so signatures whose names differ only in what that call removes end up under the
     * same key.
     */
    protected String removeIndexFromElementId(MethodSignature methodSig) {
        String nameWithOutIndex = MethodNamingHelper.removeLambdaIndex(methodSig.getName());
        String classAndMethodName = methodSig.getClassName() + "." + nameWithOutIndex;
        String newElementId = MethodNamingUtils.getElementId(methodSig.getAccess(), classAndMethodName, methodSig.getDescriptor());
        return newElementId;
    }

}
