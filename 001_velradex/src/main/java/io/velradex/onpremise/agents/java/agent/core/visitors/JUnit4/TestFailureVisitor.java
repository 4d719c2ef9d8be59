/*
 * Injects at the entry of each visited method a call to
 * JUnit4WeavingHelper.getInstance().testFailure with the first argument, treating that argument as
 * a JUnit Failure. If emitting the instructions throws, the error is logged under this class's
 * name and stored in ErrorsManager, and visiting continues.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestFailureVisitor extends AdviceAdapter {
    public TestFailureVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
        mv.visitMethodInsn(INVOKESTATIC,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","getInstance",
                "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper;",false);
        // Loads the first parameter, which the descriptor below requires to be a Failure.
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEVIRTUAL,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","testFailure",
                "(Lorg/junit/runner/notification/Failure;)V", false);}
        catch(Exception e)
        {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger("TestFailureVisitor");
                log.error("Failed trying to instrument. Error:",e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch (Exception e1)
            {
                // When getting the logger or logging fails, the secondary error is printed, but
                // ErrorsManager still records the original emission error.
                e1.printStackTrace();
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }
}
