/*
 * Injects code at the start of an instrumented publish method that ensures a properties object
 * exists and reports the publish to ColoringHelper.setOutgoingColor. The value in local slot 5
 * goes through RabbitBasicPublishHelper.getOrCreateBasicProperties. Its result both replaces slot
 * 5 and becomes the third constructor argument of RabbitMQBasicPublishRequest.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class RabbitMQSendMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(RabbitMQSendMethodVisitor.class);

    public RabbitMQSendMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        try {
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/RabbitMQBasicPublishRequest");
            mv.visitInsn(DUP);
            // Slots 1 and 2 must hold Strings, as the constructor descriptor requires; after these
            // loads the stack is request, request, slot 1, slot 2.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitVarInsn(ALOAD, 2);
            mv.visitVarInsn(ALOAD, 5);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/RabbitBasicPublishHelper", "getOrCreateBasicProperties", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
            // Write the helper's result back to the properties parameter so the publish itself sends it.
            mv.visitInsn(DUP);
            // The helper returns Object, so the copy is cast to the fifth declared argument's type
            // before it is stored; the descriptor must therefore list at least five arguments.
            mv.visitTypeInsn(CHECKCAST, Type.getArgumentTypes(methodDesc)[4].getInternalName());
            mv.visitVarInsn(ASTORE, 5);
            // The constructor consumes the duplicated request, both Strings and the remaining
            // properties copy, leaving one request reference for setOutgoingColor.
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/RabbitMQBasicPublishRequest", "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);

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
