package io.velradex.onpremise.agents.commons.signatures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * What ClassHashVisitor found in one class file: its name, package, source file, hash, the
 * signatures of its methods (by method id) and its lines.
 */
@Data
public class ClassSignature {
    private String className;
    private String classPackage;
    private String sourceFile;
    private String hash;
    private Map<String, MethodSignature> methods = new LinkedHashMap<>();
    private List<Line> lines = new ArrayList<>();

    public void addMethod(MethodSignature methodSignature) {
        // Entries are keyed by method id. A second method with the same id replaces the first but
        // keeps its place in the order.
        methods.put(methodSignature.getMethodId(), methodSignature);
    }

    public MethodSignature getMethod(String methodId) {
        // Gives null when no method has that id.
        return methods.get(methodId);
    }
}
