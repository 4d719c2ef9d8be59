/*
 * Mutable holder for a class's superclass, interfaces, annotations and methods; the constructor
 * starts both lists empty so callers can add to them, while interfaces stays null.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DebugSignatureInfo {
    private String superClassName;
    private String[] interfaces;
    private List<DebugAnnotationInfo> annotations;
    private List<DebugMethodInfo> methods;

    public DebugSignatureInfo() {
        this.annotations = new ArrayList<>();
        this.methods = new ArrayList<>();
    }
}
