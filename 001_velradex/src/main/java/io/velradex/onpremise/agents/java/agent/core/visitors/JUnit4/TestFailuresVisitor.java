/*
 * Injects at the entry of each visited method a call to
 * JUnit4WeavingHelper.getInstance().testFailures, handing over a java.util.List taken from the
 * method's locals. Emission errors are logged and stored in ErrorsManager instead of propagating.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestFailuresVisitor extends AdviceAdapter {
    public TestFailuresVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(INVOKESTATIC,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","getInstance",
                    "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper;",false);
            // Unlike the sibling visitors, this loads slot 2, the second parameter of an instance
            // method, since slot 0 is this and slot 1 is the first parameter; the instrumented
            // method must have a List there or the injected call fails verification.
            mv.visitVarInsn(ALOAD, 2);
            mv.visitMethodInsn(INVOKEVIRTUAL,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","testFailures",
                    "(Ljava/util/List;)V", false);
        }
        catch(Exception e)
        {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger("TestFailuresVisitor");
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
