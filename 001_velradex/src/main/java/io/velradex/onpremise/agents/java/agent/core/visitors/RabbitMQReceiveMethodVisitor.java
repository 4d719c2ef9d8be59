/*
 * Injects a call at the start of each method it visits: the reference in local slot 4 is wrapped
 * in RabbitMQBasicPropertiesWrapper and passed to ColoringHelper.setIncomingColor.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class RabbitMQReceiveMethodVisitor extends AdviceAdapter{
	
    public RabbitMQReceiveMethodVisitor(int access, String name, String desc, final MethodVisitor mv) {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

	@Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        try {
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/RabbitMQBasicPropertiesWrapper");
            // The DUP leaves one wrapper reference after INVOKESPECIAL, and the static call
            // consumes it, so the stack is empty again when the original body begins.
            mv.visitInsn(Opcodes.DUP);
            // Slots count from this in slot 0, and long or double parameters take two slots each,
            // so which parameter sits in slot 4 depends on the target method's descriptor; at
            // entry it must hold an object reference.
            mv.visitVarInsn(Opcodes.ALOAD, 4);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/RabbitMQBasicPropertiesWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        } catch (Exception e) {
        	try {
				// Logging comes before recording: if getting the logger throws, only that second
				// exception is recorded and the original one is not.
				ILogger log = LogFactory.INSTANCE.getLogger("RabbitMQReceiveMethodVisitor");
				log.error("Failed trying to instrument. Error:", e);
				ErrorsManager.getInstance().setLastErrorAsString(e);
			} catch(Exception e2) {
				ErrorsManager.getInstance().setLastErrorAsString(e2);
			}
        }
    }
}
