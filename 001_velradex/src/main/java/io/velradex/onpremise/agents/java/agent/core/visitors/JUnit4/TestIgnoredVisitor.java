/*
 * Injects at the entry of each visited method a call to
 * JUnit4WeavingHelper.getInstance().testIgnored with the method's first argument, typed by
 * descriptor as a JUnit Description. The injected call returns void, so the operand stack is empty
 * again when the original code starts. Errors thrown while emitting are logged and kept as
 * ErrorsManager's last error.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestIgnoredVisitor extends AdviceAdapter {
    public TestIgnoredVisitor(int access, String name, String desc, MethodVisitor mv) {
        // Passes ASM5 as the API level; AdviceAdapter takes its arguments in a different order
        // from this constructor.
        super(ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
        mv.visitMethodInsn(INVOKESTATIC,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","getInstance",
                "()Lio/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper;",false);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEVIRTUAL,"io/velradex/onpremise/agents/java/agent/core/integrations/JUnit4WeavingHelper","testIgnored",
                "(Lorg/junit/runner/Description;)V", false);
        }
        catch(Exception e)
        {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger("TestIgnoredVisitor");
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
