/*
 * Weaves a call at the start of each method it is given that passes the value in local slot 1 to
 * JUnit3WeavingHelper.startTest, on the instance from getInstance. Slot 1 must hold a
 * junit.framework.Test for the class to verify. The start is reported before the woven method's
 * own body runs. Failures while generating the bytecode are logged and recorded rather than
 * propagated.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class StartTestMethodVisitor extends AdviceAdapter {
    public StartTestMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
    {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        try
        {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/integrations/JUnit3WeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit3WeavingHelper;", false);   // [jUnit3WeavingHelper]
            mv.visitVarInsn(ALOAD, 1);      // [jUnit3WeavingHelper][test]
            // Consumes the helper and the test and returns void, leaving the stack empty for the
            // original code.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/java/agent/core/integrations/JUnit3WeavingHelper", "startTest", "(Ljunit/framework/Test;)V", false);
        }
        catch (Exception e)
        {
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("StartTestMethodVisitor");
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
