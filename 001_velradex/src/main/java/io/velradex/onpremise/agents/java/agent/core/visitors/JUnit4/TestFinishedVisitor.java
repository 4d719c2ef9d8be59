/*
 * Injects at the start of each visited method a call that passes the method's first argument, as a
 * JUnit Description, to JUnit4WeavingHelper.getInstance().testFinished. Because it is placed in
 * onMethodEnter, the helper runs before the original body. Failures while emitting the
 * instructions are logged and saved in ErrorsManager.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestFinishedVisitor extends AdviceAdapter {
    public TestFinishedVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
        // The static call leaves the helper on the operand stack, so it becomes the receiver of
        // the INVOKEVIRTUAL below; swapping the two pushes would not match the descriptor.
        mv.visitMethodInsn(INVOKESTATIC,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","getInstance",
                "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper;",false);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEVIRTUAL,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","testFinished",
                "(Lorg/junit/runner/Description;)V", false);
        }
        catch(Exception e)
        {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger("TestFinishedVisitor");
                log.error("Failed trying to instrument. Error:",e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }
}
