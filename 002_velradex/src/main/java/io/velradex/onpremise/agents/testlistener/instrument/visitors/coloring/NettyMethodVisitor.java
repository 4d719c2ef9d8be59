/*
 * Injects code before every exit of an instrumented decoder method that wraps this in an
 * HttpObjectDecoderWrapper and passes it to ColoringHelper.setIncomingColor. AdviceAdapter calls
 * onMethodExit ahead of each return and throw instruction, so the color is set however the method
 * leaves.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class NettyMethodVisitor extends AdviceAdapter {
    private static Logger LOG = LogFactory.getLogger(NettyMethodVisitor.class);

    public NettyMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodExit(int opcode) {
        super.onMethodExit(opcode);

        try {
            // The injected sequence pushes and pops equally, so a return value or thrown exception
            // already on the stack stays there for the exit instruction.
            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpObjectDecoderWrapper");
            mv.visitInsn(DUP);
            // Slot 0 must hold an HttpObjectDecoder, as the constructor descriptor demands, so the
            // visited method has to be an instance method of such a decoder.
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpObjectDecoderWrapper", "<init>", "(Lio/netty/handler/codec/http/HttpObjectDecoder;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        } catch (Exception e) {
            try {
                LOG.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception eNested) {
                ErrorsManager.getInstance().setLastErrorAsString(eNested);
            }
        }
    }
}
