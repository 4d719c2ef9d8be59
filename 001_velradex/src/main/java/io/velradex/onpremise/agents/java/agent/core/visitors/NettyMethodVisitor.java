/*
 * Injects a call before every exit of each method it visits, return or throw, as AdviceAdapter
 * triggers onMethodExit for both. The call wraps the receiving object in HttpObjectDecoderWrapper
 * and passes it to ColoringHelper.setIncomingColor.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class NettyMethodVisitor extends AdviceAdapter {

    public NettyMethodVisitor(int access, String name, String desc, final MethodVisitor mv) {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodExit(int opcode) {

        super.onMethodExit(opcode);

        try {
            // The injected sequence nets zero on the stack, so a return value already pushed is
            // still there for the return instruction that follows.
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpObjectDecoderWrapper");
            mv.visitInsn(Opcodes.DUP);
            // Slot 0 is this, so the target must be an instance method of a class that the
            // wrapper's HttpObjectDecoder parameter accepts.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpObjectDecoderWrapper", "<init>", "(Lio/netty/handler/codec/http/HttpObjectDecoder;)V", false);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        } catch (Exception e) {
        	try {
				// Logging comes before recording here: if getting the logger throws, only that
				// second exception is recorded and the original one is not.
				ILogger log = LogFactory.INSTANCE.getLogger("NettyMethodVisitor");
				log.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
			} catch (Exception e2) {
                ErrorsManager.getInstance().setLastErrorAsString(e2);
            }
        }
    }
}
