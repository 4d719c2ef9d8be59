package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.util.Textifier;

/**
 * The text of a class that its hashes are taken from: the ASM text without line numbers and stack
 * map frames, so moving a method or recompiling with other frames leaves its hash as it was. The
 * build scanner and the test listener must get the same text for a class, so the signature type
 * doesn't change it.
 */
public class VelraDexTextifier extends Textifier {

    /**
     * The signature type is taken but not used, so every type yields the same text for a class.
     */
    public VelraDexTextifier(ClassSignatureFactory.SignatureConfiguration.SignatureType type) {
        this();
    }

    private VelraDexTextifier() {
        // Pinned to the ASM9 API so that visits this version of ASM defines are accepted.
        super(Opcodes.ASM9);
    }

    @Override
    protected Textifier createTextifier() {
        // Nested printers, for annotations and methods, also come from here, so their text drops
        // line numbers and frames too.
        return new VelraDexTextifier();
    }

    @Override
    public void visitLineNumber(int line, Label start) {
    }

    @Override
    public void visitFrame(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
    }
}
