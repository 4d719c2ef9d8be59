/*
 * Weaves code at the start of each method it is given that wraps the value in local slot 1 in an
 * HttpServletRequestWrapper and passes the wrapper to ColoringHelper.setIncomingColor. The
 * original argument is only read, never replaced, so the method body still sees the request it was
 * called with. Because onMethodEnter is driven by AdviceAdapter, in a constructor this code runs
 * only after the super or this call. Failures while emitting are logged and recorded, not thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class SpringFrameworkServletMethodVisitor extends AdviceAdapter
{
    String name;
    public SpringFrameworkServletMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
    {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
        this.name = name;
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try
        {
            // Wrap the incoming request and apply its color
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpServletRequestWrapper");       // [request]
            // Standard new-dup-init sequence: the constructor consumes one reference and leaves
            // the other, now initialised, for the static call.
            mv.visitInsn(Opcodes.DUP);                                                                                          // [request][request]
            mv.visitVarInsn(Opcodes.ALOAD, 1);                                                                                  // [request][request][original-request]
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpServletRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);   // [request]
            // setIncomingColor takes an IIncomingRequest, so the wrapper type must implement it
            // for the woven class to verify; the void call leaves the stack empty.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);         // []
        }
        catch (Exception e)
        {
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("SpringFrameworkServletMethodVisitor");
                log.error("Failed trying to instrument. Error:", e); //NOSONAR
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch (Exception e2)
            {
                ErrorsManager.getInstance().setLastErrorAsString(e2); // An exception inside the agent should never crash the client application.
            }
        }
    }
}
