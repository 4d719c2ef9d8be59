package io.velradex.onpremise.agents.commons.signatures;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.util.Printer;
import io.velradex.dependencies.org.objectweb.asm.util.Textifier;

/**
 * ASM's Textifier for the text that is hashed: every nested printer it creates is one of these too.
 */
public class VelraDexTextifier extends Textifier {

    public VelraDexTextifier() {
        super(Opcodes.ASM9);
    }

    @Override
    protected Textifier createTextifier() {
        // Without this override, nested printers would be plain Textifiers, and part of the hashed
        // text would come from another class.
        return new VelraDexTextifier();
    }
}
