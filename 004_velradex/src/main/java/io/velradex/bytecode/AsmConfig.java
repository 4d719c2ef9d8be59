/*
 * Exposes the ASM API level, ASM9, as one public constant.
 */
package io.velradex.bytecode;

import org.objectweb.asm.Opcodes;

public class AsmConfig {
    public static final int ASM_VERSION = Opcodes.ASM9;
}
