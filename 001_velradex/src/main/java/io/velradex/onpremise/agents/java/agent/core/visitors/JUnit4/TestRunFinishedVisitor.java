/*
 * Injects at the entry of each visited method a call to
 * JUnit4WeavingHelper.getInstance().testRunFinished with the method's first argument as a JUnit
 * Result. Emission failures are caught, logged under this class's name and stored in
 * ErrorsManager, so instrumentation carries on.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestRunFinishedVisitor extends AdviceAdapter {
    public TestRunFinishedVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(INVOKESTATIC,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","getInstance",
                    "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper;",false);

            // Slot 1 is the first parameter only for an instance method; the Result descriptor
            // below requires that value's type to match.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","testRunFinished",
                    "(Lorg/junit/runner/Result;)V", false);
        }
        catch(Exception e)
        {
            try {
                // If the logger lookup itself throws, the outer handler below catches it.
                ILogger log = LogFactory.INSTANCE.getLogger("TestRunFinishedVisitor");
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
