package io.velradex.bytecode;

import org.objectweb.asm.Type;

/**
 * Conversions between binary class names (a.b.C), internal names (a/b/C) and method descriptors.
 */
public class TypeUtils {

    private TypeUtils() {
    }

    /**
     * Only dots change; a nested class name like a.b.C$D becomes a/b/C$D with the $ kept.
     */
    public static String binaryToInternal(String binaryName) {
        return binaryName == null ? null : binaryName.replace('.', '/');
    }

    public static String internalToBinary(String internalName) {
        return internalName == null ? null : internalName.replace('/', '.');
    }

    /**
     * A null return type stands for void, e.g. methodDescriptor(null) gives "()V".
     */
    public static String methodDescriptor(Class<?> returnType, Class<?>... argTypes) {
        // A null varargs array is treated as no arguments.
        Type[] args = new Type[argTypes == null ? 0 : argTypes.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = Type.getType(argTypes[i]);
        }
        return Type.getMethodDescriptor(returnType == null ? Type.VOID_TYPE : Type.getType(returnType), args);
    }
}
