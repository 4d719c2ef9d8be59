/*
 * Injects at the entry of each visited method a call to
 * JUnit4WeavingHelper.getInstance().testStarted with two values: the method's first argument as a
 * JUnit Description and the instance itself as a RunNotifier. The instrumented method must
 * therefore be an instance method on a RunNotifier type that takes a Description first. Emission
 * errors are logged and stored in ErrorsManager.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestStartedVisitor extends AdviceAdapter {
    public TestStartedVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
        mv.visitMethodInsn(INVOKESTATIC,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","getInstance",
                "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper;",false);
        mv.visitVarInsn(ALOAD, 1);
        // this is pushed after the Description because the descriptor lists Description first and
        // RunNotifier second; the stack ends as helper, Description, notifier.
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","testStarted",
                "(Lorg/junit/runner/Description;Lorg/junit/runner/notification/RunNotifier;)V", false);
        }
        catch(Exception e)
        {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger("TestStartedVisitor");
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
