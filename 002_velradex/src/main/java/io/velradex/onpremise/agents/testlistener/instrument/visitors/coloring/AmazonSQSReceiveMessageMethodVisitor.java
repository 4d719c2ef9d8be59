/*
 * Instruments a receive method through AdviceAdapter. On entry its first argument is handed to
 * SQSReceiveHelper, and on each reference return the returned object is wrapped in
 * SQSResponseWrapper and passed to ColoringHelper.setIncomingColor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AmazonSQSReceiveMessageMethodVisitor extends AdviceAdapter {
    private static Logger LOG = LogFactory.getLogger(AmazonSQSReceiveMessageMethodVisitor.class);
    /**
     * Index of a fresh local that holds a copy of the return value while the exit code runs.
     */
    private int localVariableIdx;

    public AmazonSQSReceiveMessageMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    public void visitCode() {
        super.visitCode();
        // Allocated once when the body starts, so every exit point stores into the same slot.
        // newLocal gives an index that does not clash with the method's own locals.
        localVariableIdx = newLocal(Type.getObjectType("com/amazonaws/services/sqs/model/ReceiveMessageResult"));
    }

    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        try {
            // Slot 1 is the first argument of an instance method, slot 0 being this.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/SQSReceiveHelper", "addVelradexAttributeToRequest", "(Ljava/lang/Object;)V", false);
            mv.visitMaxs(0, 0);
        } catch (Exception ex) {
            try {
                LOG.error("Failed instrumenting AmazonSQSClient.receiveMessage:", ex);
                ErrorsManager.getInstance().setLastErrorAsString(ex);
            } catch (Exception e) {
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        super.onMethodExit(opcode);

        // AdviceAdapter also calls this before ATHROW and before void or primitive returns; only
        // ARETURN has an object to wrap.
        if (opcode == ARETURN) {
            // Return value is an instance of: com.amazonaws.services.sqs.model.ReceiveMessageResult
            mv.visitInsn(DUP); // keeps the return value on the stack
            // The copy is saved so it can be loaded again after NEW and DUP push the wrapper
            // references.
            mv.visitVarInsn(ASTORE, localVariableIdx);

            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/SQSResponseWrapper");
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, localVariableIdx);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/SQSResponseWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            // The constructor consumes the duplicate wrapper and the loaded result, and the static
            // call consumes the remaining wrapper. That leaves only the original return value for
            // ARETURN.
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        }
    }
}
