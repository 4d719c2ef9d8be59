/*
 * Tests single bits of a method's access flags: each check ANDs the int with one ASM Opcodes
 * constant, so flags combine freely. For public static, access 9, isPublic and isStatic both hold.
 */
package io.velradex.onpremise.agents.infra.utils.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Reads a method's access flags as ASM hands them to a method visitor.
 */
public class BytecodeMethodAccessHelper {

    private BytecodeMethodAccessHelper() {
    }

    public static boolean isPublic(int access) {
        return (access & Opcodes.ACC_PUBLIC) != 0;
    }

    public static boolean isPrivate(int access) {
        return (access & Opcodes.ACC_PRIVATE) != 0;
    }

    public static boolean isStatic(int access) {
        return (access & Opcodes.ACC_STATIC) != 0;
    }

    public static boolean isAbstract(int access) {
        return (access & Opcodes.ACC_ABSTRACT) != 0;
    }

    public static boolean isSynthetic(int access) {
        return (access & Opcodes.ACC_SYNTHETIC) != 0;
    }

    /**
     * ACC_BRIDGE shares its bit with ACC_VOLATILE, so the result means bridge only for a method's
     * flags.
     */
    public static boolean isBridge(int access) {
        return (access & Opcodes.ACC_BRIDGE) != 0;
    }
}
