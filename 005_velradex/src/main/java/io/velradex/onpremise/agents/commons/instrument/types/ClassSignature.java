/*
 * Holds a structural description of one class: its name, package, superclass, interfaces,
 * annotations, methods keyed by element id, and lines. It also derives the source language from
 * the source file and the annotations. The four-argument constructor converts ASM slash-separated
 * names through ClassVisitorHelper and records java/lang/Object as a null superclass. Lombok @Data
 * generates the remaining accessors, but getMethods is written out to return a copy, while
 * getMethodsMap exposes the live map.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ClassSignature {
    private static final String KOTLIN_METADATA_ANNOTATION_CLASS = "kotlin.Metadata";
    private static final String GROOVY_FILE_EXTENSION = ".groovy";

    private String className;
    private String hash;
    private String relativePath;
    private String sourceFile;
    private String classPackage;
    private HashMap<String, MethodSignature> methods = new HashMap<>();
    private ArrayList<LineSignature> lines;
    private boolean testClass;
    private int access;
    private String superName;
    private List<String> interfaces = new ArrayList<>();
    private List<AnnotationInfo> annotations = new ArrayList<>();

    private static final String OBJECT_CLASS = "java/lang/Object";

    public ClassSignature(int access, String className, String superName, String[] interfaces) {
        this.access = access;
        this.className = className;
        this.classPackage = ClassVisitorHelper.resolveBinaryPackageName(className);
        // Every class implicitly extends java/lang/Object, so that superclass is stored as null
        // rather than recorded.
        this.superName = resolveSuperName(superName);
        this.setInterfaces(interfaces);
    }

    public void updateRelativePath() {
        // Reads sourceFile at call time, so it must run after sourceFile is set. If sourceFile is
        // null, string concatenation ends the path in "null".
        this.relativePath = classPackage + "/" + sourceFile;
    }

    public void addMethod(MethodSignature sig) {
        // A second signature with the same element id replaces the first.
        methods.put(sig.getElementId(), sig);
    }

    public void addMethods(List<MethodSignature> methodSignatures) {
        for (MethodSignature methodSignature : methodSignatures) {
            addMethod(methodSignature);
        }
    }

    public MethodSignature getMethod(String methodId) {
        return methods.get(methodId);
    }

    public List<MethodSignature> getMethods() {
        // Returns a snapshot in HashMap order, so adding or removing entries in the returned list
        // does not affect this class.
        return new ArrayList<>(methods.values());
    }

    public boolean isAbstractClass() {
        // Interfaces also carry ACC_ABSTRACT in the class file, so this returns true for them as
        // well.
        return (access & Opcodes.ACC_ABSTRACT) != 0;
    }

    public SourceLanguage getSourceLanguage() {
        // The Groovy check runs first, so a .groovy source counts as Groovy even if it carries
        // Kotlin metadata.
        if (isGroovyClass()) {
            return SourceLanguage.GROOVY;
        }
        if (isKotlinClass()) {
            return SourceLanguage.KOTLIN;
        }
        //TODO add support for Scala
        return SourceLanguage.JAVA;
    }

    public boolean isGroovyClass() {
        // For example, "Foo.groovy" gives true, while "Foo.java" or a null sourceFile gives false.
        return (sourceFile != null && sourceFile.endsWith(GROOVY_FILE_EXTENSION));
    }

    public boolean isKotlinClass() {
        for (AnnotationInfo annotationInfo : annotations) {
            // Compares against the dotted name "kotlin.Metadata", so annotation class names must
            // already be in dotted form.
            if (annotationInfo.getClassName().equals(KOTLIN_METADATA_ANNOTATION_CLASS)) {
                return true;
            }
        }
        return false;
    }

    private String resolveSuperName(String superName) {
        if (superName.equals(OBJECT_CLASS)) {
            return null;
        }
        return ClassVisitorHelper.slashToDot(superName);
    }

    private void setInterfaces(String[] interfacesBinaryNames) {
        // Appends to the existing list rather than replacing it.
        for (String binaryName : interfacesBinaryNames){
            interfaces.add(ClassVisitorHelper.slashToDot(binaryName));
        }
    }

    @Override
    public String toString() {
        return String.format("ClassSignature {className=%s, hash=%s, relativePath=%s, sourceFile=%s, classPackage=%s, superClass='%s', testClass=%s, interfaces:%s" +
                        ", %nmethods:%s" +
                        ", %nlines:%s}",
                className, hash, relativePath, sourceFile, classPackage, superName, testClass, interfaces, ToStringFormatter.toString(methods), ToStringFormatter.toString(lines));
    }

    public String toStringCompact() {
        return String.format("className=%s, superClass='%s', testClass=%s, interfaces:%s, relativePath=%s, methods(%s):%s, lines size=%s",
                className, superName, testClass, interfaces, relativePath, methods.size(), methods.keySet(), lines.size());
    }

    /**
     * Returns the live map, so any changes made through it alter this signature.
     */
    public HashMap<String, MethodSignature> getMethodsMap() {
        return this.methods;
    }

}
