/*
 * Rewrites a method with ASM so that, on entry, the argument in slot 2 is wrapped in
 * ApacheHttpRequestWrapper and passed to ColoringHelper.setOutgoingColor before the original body
 * runs.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class ApacheHttpClientMethodVisitor extends AdviceAdapter
{
    public ApacheHttpClientMethodVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try {
            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/ApacheHttpRequestWrapper");
            mv.visitInsn(DUP);
            // Slot 2 is the second argument of an instance method; NEW, DUP, ALOAD, constructor
            // and static call together leave the operand stack as it was.
            mv.visitVarInsn(ALOAD, 2);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/ApacheHttpRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);
            mv.visitMaxs(0, 0);
        }
        catch(Exception e)
        {
            // The error is recorded before the logger is looked up, so it is kept even when
            // logging fails, in which case the logging error replaces it.
            ErrorsManager.getInstance().setLastErrorAsString(e);
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("ApacheHttpClientMethodVisitor");
                log.error("Failed trying to instrument. Error:", e);
            }
            catch(Exception ex)
            {
                ErrorsManager.getInstance().setLastErrorAsString(ex);
            }
        }
    }
}
