/*
 * Injects a call at the start of an instrumented receive method that wraps the value in local slot
 * 4 in a RabbitMQBasicPropertiesWrapper and hands it to ColoringHelper.setIncomingColor. Because
 * it runs on entry, the wrapper gets the argument as the caller passed it, before the body can
 * reassign that slot.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class RabbitMQReceiveMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(RabbitMQReceiveMethodVisitor.class);

    public RabbitMQReceiveMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        try {
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/RabbitMQBasicPropertiesWrapper");
            mv.visitInsn(DUP);
            // Slot 4 is read as an object reference and passed as Object; in an instance method
            // whose earlier arguments each take one slot, this is the fourth argument.
            mv.visitVarInsn(ALOAD, 4);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/RabbitMQBasicPropertiesWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        } catch (Exception e) {
            // Logging comes first, so if the logger throws, only its own failure reaches
            // ErrorsManager.
            try {
                LOG.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception eNested) {
                ErrorsManager.getInstance().setLastErrorAsString(eNested);
            }
        }
    }
}
