/*
 * Weaves a call at the start of each method it is given that forwards the values in local slots 1
 * and 2 to JUnit3WeavingHelper.addFailure, on the instance fetched through getInstance. The
 * emitted call expects a junit.framework.Test and a java.lang.Error, so slot 2 must hold an Error
 * or a subclass for the class to verify. Errors raised while building the bytecode are logged and
 * recorded instead of being thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class AddFailureMethodVisitor extends AdviceAdapter {
    public AddFailureMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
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
            mv.visitVarInsn(ALOAD, 2);      // [jUnit3WeavingHelper][test][error]
            // Pops the helper and both arguments and returns void, so the stack is empty again
            // when the original body begins.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "io/velradex/onpremise/agents/java/agent/core/integrations/JUnit3WeavingHelper", "addFailure", "(Ljunit/framework/Test;Ljava/lang/Error;)V", false);

        }
        catch (Exception e)
        {
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("AddFailureMethodVisitor");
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
