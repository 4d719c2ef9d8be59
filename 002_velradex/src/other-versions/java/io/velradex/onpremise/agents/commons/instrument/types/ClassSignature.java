/*
 * Holds what is recorded about one class: name, package, source file, hash, superclass,
 * interfaces, annotations, method signatures keyed by element id and line signatures. The
 * constructor passes superclass and interface names through ClassVisitorHelper.slashToDot, leaves
 * the class name as given and records java/lang/Object as no superclass. Lombok generates
 * accessors, equals and hashCode; the hand-written getMethods and toString take the place of the
 * generated ones.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Data
@NoArgsConstructor
public class ClassSignature {

    private String className;
    private String hash;

    private String relativePath;
    private String sourceFile;
    private String classPackage;
    private HashMap<String, MethodSignature> methods = new HashMap<>();
    /**
     * Has no default, unlike methods and interfaces, so it is null until set.
     */
    private ArrayList<LineSignature> lines;
    private boolean testClass;

    private int access;
    private String superName;
    private List<String> interfaces = new ArrayList<>();
    private List<AnnotationInfo> annotations = new ArrayList<>();

    private static final String OBJECT_CLASS = "java/lang/Object";

    /**
     * superName and interfaces must be non-null since both are dereferenced; the package is
     * derived from the unconverted class name.
     */
    public ClassSignature(int access, String className, String superName, String[] interfaces) {
        this.access = access;
        this.className = className;
        this.classPackage = ClassVisitorHelper.resolveBinaryPackageName(className);
        this.superName = resolveSuperName(superName);
        setInterfaces(interfaces);
    }

    /**
     * Call after classPackage and sourceFile are set, e.g. package p and source F.java give
     * p/F.java; a null part becomes the text null.
     */
    public void updateRelativePath() {
        relativePath = classPackage + "/" + sourceFile;
    }

    /**
     * A signature with an element id already present replaces the earlier one.
     */
    public void addMethod(MethodSignature sig) {
        methods.put(sig.getElementId(), sig);
    }

    public MethodSignature getMethod(String methodId) {
        return methods.get(methodId);
    }

    /**
     * Returns a new list in HashMap iteration order, so edits to it do not reach the stored map.
     */
    public List<MethodSignature> getMethods() {
        return new ArrayList<MethodSignature>(methods.values());
    }

    private String resolveSuperName(String superName) {
        if (superName.equals(OBJECT_CLASS)) {
            // will return null to avoid registration of Object as super
            return null;
        }
        return ClassVisitorHelper.slashToDot(superName);
    }

    private void setInterfaces(String[] interfacesBinaryNames) {
        for (String binaryName : interfacesBinaryNames) {
            interfaces.add(ClassVisitorHelper.slashToDot(binaryName));
        }
    }

    @Override
    public String toString() {
        return String.format("ClassSignature {className=%s, hash=%s, relativePath=%s, sourceFile=%s, classPackage=%s, superClass='%s', testClass=%s, interfaces:%s, %nmethods:%s, %nlines:%s}",
                className, hash, relativePath, sourceFile, classPackage, superName, testClass, interfaces, ToStringFormatter.toString(methods), ToStringFormatter.toString(lines));
    }


    /**
     * Shows method ids only and reads lines.size(), so lines must be set before this is called.
     */
    public String toStringCompact() {
        return String.format("className=%s, superClass='%s', testClass=%s, interfaces:%s, physicalPath=%s, methods(%s):%s, lines size=%s",
                className, superName, testClass, interfaces, relativePath, methods.size(), methods.keySet(), lines.size());
    }
}
