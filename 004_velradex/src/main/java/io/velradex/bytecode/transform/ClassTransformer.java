/*
 * Rewrites class bytes with ASM: a ClassReader feeds a visitor chain built by a
 * ClassTransformation, which ends in a ClassWriter that recomputes stack map frames. To compute
 * frames, the writer must find the common super class of two types. It loads both types, without
 * initializing them, through a loader over the given class path whose parent is this class's
 * loader. transformMethod is a shortcut that wraps the writer in a MethodTransformingVisitor for
 * the matching methods.
 */
package io.velradex.bytecode.transform;

import io.velradex.bytecode.CustomClassPathLoader;
import io.velradex.bytecode.TypeUtils;
import io.velradex.bytecode.model.MethodCharacteristic;
import io.velradex.bytecode.transform.transformations.ClassTransformation;
import io.velradex.bytecode.transform.transformations.MethodTransformation;
import io.velradex.bytecode.transform.transformations.MethodTransformingVisitor;

import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;

/**
 * Runs transformations over class bytes. Frames are recomputed, and the common super classes that
 * needs are looked up in the given class path (directories and jars).
 */
public class ClassTransformer {

    /**
     * Built once per transformer and reused by every transform call for the super class lookups.
     */
    private final ClassLoader classPathLoader;

    public ClassTransformer(List<String> classPath) {
        this.classPathLoader = new CustomClassPathLoader(classPath, ClassTransformer.class.getClassLoader());
    }

    public byte[] transformMethod(byte[] classBytes, MethodCharacteristic methods, MethodTransformation transformation) {
        return transform(classBytes, new ClassTransformation() {
            @Override
            public ClassVisitor apply(ClassVisitor cv) {
                return new MethodTransformingVisitor(methods, transformation, cv);
            }
        });
    }

    public byte[] transform(byte[] classBytes, ClassTransformation transformation) {
        ClassReader reader = new ClassReader(classBytes);
        // Passing the reader lets ASM reuse the original constant pool in the output.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String type1, String type2) {
                try {
                    // Passing false loads the class without running its static initializer.
                    Class<?> c1 = Class.forName(TypeUtils.internalToBinary(type1), false, classPathLoader);
                    Class<?> c2 = Class.forName(TypeUtils.internalToBinary(type2), false, classPathLoader);
                    if (c1.isAssignableFrom(c2)) {
                        return type1;
                    }
                    if (c2.isAssignableFrom(c1)) {
                        return type2;
                    }
                    // When either type is an interface and neither is assignable to the other,
                    // Object is used as their common type.
                    if (c1.isInterface() || c2.isInterface()) {
                        return "java/lang/Object";
                    }
                    // Walks up c1's superclasses until one is a supertype of c2. For ArrayList and
                    // LinkedList, the walk reaches AbstractList. The loop stops at Object at the
                    // latest.
                    do {
                        c1 = c1.getSuperclass();
                    } while (!c1.isAssignableFrom(c2));
                    return TypeUtils.binaryToInternal(c1.getName());
                } catch (ClassNotFoundException | LinkageError e) {
                    return "java/lang/Object";
                }
            }
        };
        // EXPAND_FRAMES gives the visitors frames in expanded form; the writer then computes new
        // frames anyway.
        reader.accept(transformation.apply(writer), ClassReader.EXPAND_FRAMES);
        return writer.toByteArray();
    }
}
