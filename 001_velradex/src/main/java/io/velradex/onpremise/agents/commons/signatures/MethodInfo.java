package io.velradex.onpremise.agents.commons.signatures;

import lombok.Data;

/**
 * A method as ASM reports it: the class (dotted), the name, the descriptor and the access flags.
 */
@Data
public class MethodInfo {
    private String className;
    private String name;
    private String descriptor;
    /**
     * The access flags are ASM's Opcodes.ACC_* bits: public static is 1 + 8 = 9.
     */
    private int access;
}
