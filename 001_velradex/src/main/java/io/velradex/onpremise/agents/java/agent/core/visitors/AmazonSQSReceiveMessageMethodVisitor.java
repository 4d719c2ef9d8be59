/*
 * Rewrites a receive-message method with ASM. On entry, the argument in slot 1 goes to
 * SQSReceiveHelper.addVelradexAttributeToRequest. At each object return, the returned value is
 * wrapped in SQSResponseWrapper and passed to ColoringHelper.setIncomingColor. visitCode reserves
 * the local that onMethodExit uses to hold a copy of the result.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class AmazonSQSReceiveMessageMethodVisitor extends AdviceAdapter
{
    private int localVariableIdx;

    public AmazonSQSReceiveMessageMethodVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    public void visitCode()
    {
        super.visitCode();
        // Allocated before any body code is visited, so the same index serves every return site.
        this.localVariableIdx = newLocal(Type.getType("com/amazonaws/services/sqs/model/ReceiveMessageResult"));
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try {
            //Pass the incoming request argument to helper method, which adds attribute to message if needed.
            mv.visitVarInsn(ALOAD, 1);
            // Slot 1 is the first argument when the method is an instance method; this call
            // consumes it, leaving the stack as it was.
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/SQSReceiveHelper", "addVelradexAttributeToRequest", "(Ljava/lang/Object;)V", false);
            mv.visitMaxs(0, 0);
        }
        catch(Exception e)
        {
            // The error is logged and recorded; if getting the logger or logging fails, only that
            // second error is recorded.
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("AmazonSQSMethodVisitor");
                log.error("Failed instrumenting AmazonSQSClient.receiveMessage:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch(Exception ex)
            {
                ErrorsManager.getInstance().setLastErrorAsString(ex);
            }
        }
    }

    @Override
    protected void onMethodExit(int opcode)
    {
        super.onMethodExit(opcode);

        // Only ARETURN is handled, so an exit by a thrown exception is not colored. Stack trace:
        // [r], DUP [r,r], ASTORE [r], NEW and DUP [r,w,w], ALOAD [r,w,w,r], constructor [r,w],
        // setIncomingColor [r], so the original result is still returned.
        if(opcode == ARETURN)
        {
            mv.visitInsn(DUP);
            mv.visitVarInsn(ASTORE, this.localVariableIdx);

            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/SQSResponseWrapper");
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, this.localVariableIdx);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/SQSResponseWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        }
    }
}
