/*
 * Rewrites a send-message method with ASM so that, on entry, its argument in slot 1 is wrapped in
 * SQSRequestWrapper and passed to ColoringHelper.setOutgoingColor before the original body runs.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class AmazonSQSSendMessageMethodVisitor extends AdviceAdapter
{
    public AmazonSQSSendMessageMethodVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try {
            // Net stack effect is zero: NEW [w], DUP [w,w], ALOAD 1 [w,w,a], constructor [w],
            // setOutgoingColor [], so the original body starts with the stack it expects.
            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/SQSRequestWrapper");
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/SQSRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);
            mv.visitMaxs(0, 0);
        }
        catch(Exception e)
        {
            // Errors while emitting are logged and recorded; if the logger itself fails, only that
            // second error is recorded.
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("AmazonSQSMethodVisitor");
                log.error("Failed instrumenting AmazonSQSClient.sendMessage:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch(Exception ex)
            {
                ErrorsManager.getInstance().setLastErrorAsString(ex);
            }
        }
    }
}
