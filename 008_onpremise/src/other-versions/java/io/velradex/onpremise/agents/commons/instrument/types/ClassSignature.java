/*
 * Describes one class, built from its access flags, slash-form name, superclass and interfaces and
 * later filled with source file, hash, methods, lines and annotations. The constructor derives the
 * package and converts super and interface names to dotted form; getSourceLanguage tells Groovy,
 * Kotlin and Java apart from the source file and annotations.
 */
package io.velradex.onpremise.agents.commons.instrument.types;

import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lombok adds getters, setters, equals and hashCode for every field; toString is written out
 * below, so it is not generated.
 */
@Data
@NoArgsConstructor
public class ClassSignature
{

    private static final String KOTLIN_METADATA_ANNOTATION_CLASS = "kotlin.Metadata";
    private static final String GROOVY_FILE_EXTENSION = ".groovy";

    private String className;
    private String hash;
    private String relativePath;
    private String sourceFile;
    private String classPackage;
    /**
     * Keyed by element id; adding a signature with an id already present replaces the earlier one.
     */
    private HashMap<String, MethodSignature> methods = new HashMap<>();
    private ArrayList<LineSignature> lines;
    private boolean testClass;
    private int access;
    private String superName;
    private List<String> interfaces = new ArrayList<>();
    private List<AnnotationInfo> annotations = new ArrayList<>();

    private static final String OBJECT_CLASS = "java/lang/Object";

    public ClassSignature(int access, String name, String superName, String[] interfaces)
    {
        this.access = access;
        className = name;

        classPackage = ClassVisitorHelper.resolveBinaryPackageName(name);

        // Stored as null when the superclass is java/lang/Object, otherwise in dotted form.
        this.superName = resolveSuperName(superName);

        setInterfaces(interfaces);
    }

    /**
     * Call after sourceFile is set, or the path ends in the text null.
     */
    public void updateRelativePath()
    {
        relativePath = classPackage + "/" + sourceFile;
    }

    public void addMethod(MethodSignature sig)
    {
        methods.put(sig.getElementId(), sig);
    }

    public void addMethods(List<MethodSignature> methodSignatures) {
        for	(MethodSignature methodSignature : methodSignatures) {
            addMethod(methodSignature);
        }
    }

    public MethodSignature getMethod(String methodId)
    {
        return methods.get(methodId);
    }

    /**
     * Returns a new list each call, so changing it leaves the map alone; order follows the HashMap
     * and is not fixed.
     */
    public List<MethodSignature> getMethods()
    {
        return new ArrayList<MethodSignature>(methods.values());
    }

    /**
     * For example access 0x421 masked with 0x400 gives 0x400, so the class is abstract; 0x21 gives
     * 0.
     */
    public boolean isAbstractClass() {
        // 0x400 is the ACC_ABSTRACT access flag
        return (access & 0x400) != 0;
    }

    /**
     * Groovy is checked first, so a class with a .groovy source and a kotlin.Metadata annotation
     * reports GROOVY.
     */
    public SourceLanguage getSourceLanguage()
    {
        if (isGroovyClass())
        {
            return SourceLanguage.GROOVY;
        }
        if (isKotlinClass())
        {
            return SourceLanguage.KOTLIN;
        }
        return SourceLanguage.JAVA;
    }

    public boolean isGroovyClass()
    {
        return sourceFile != null && sourceFile.endsWith(GROOVY_FILE_EXTENSION);
    }

    /**
     * Annotation names must be recorded in dotted form to match kotlin.Metadata.
     */
    public boolean isKotlinClass()
    {
        for (AnnotationInfo annotationInfo : annotations)
        {
            if (annotationInfo.getClassName().equals(KOTLIN_METADATA_ANNOTATION_CLASS))
            {
                return true;
            }
        }
        return false;
    }

    private String resolveSuperName(String superName)
    {
        if (superName.equals(OBJECT_CLASS))
        {
            return null;
        }
        else
        {
            return ClassVisitorHelper.slashToDot(superName);
        }
    }

    private void setInterfaces(String[] interfacesBinaryNames)
    {
        for (String binaryName : interfacesBinaryNames)
        {
            interfaces.add(ClassVisitorHelper.slashToDot(binaryName));
        }
    }

    @Override
    public String toString()
    {
        return String.format("ClassSignature {className=%s, hash=%s, relativePath=%s, sourceFile=%s, classPackage=%s, " +
                        "superClass='%s', testClass=%s, interfaces:%s, " +
                        "%nmethods:%s, " +
                        "%nlines:%s}",
                className, hash, relativePath, sourceFile, classPackage,
                superName, testClass, interfaces,
                ToStringFormatter.toString(methods), ToStringFormatter.toString(lines));
    }

    /**
     * Shows method ids only and the line count rather than the lines themselves.
     */
    public String toStringCompact()
    {
        return String.format("className=%s, superClass='%s', testClass=%s, interfaces:%s, relativePath=%s, methods(%s):%s, lines size=%s",
                className, superName, testClass, interfaces, relativePath,
                methods.size(), methods.keySet(), lines.size());
    }
}
