/*
 * Inserts a call to AgentManager.getInstance().shutdown() at the start of whichever method this
 * visitor is applied to, so the agent shuts down each time that method begins. If emitting the
 * call throws, the exception is logged and stored with ErrorsManager, and the exception does not
 * escape.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.Surefire;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class ExitMethodVisitor extends AdviceAdapter {

    public ExitMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        // Runs the AdviceAdapter's own entry handling before the shutdown call is added.
        super.onMethodEnter();
        try {
            // The AgentManager instance this leaves on the operand stack is the receiver that the
            // shutdown call below consumes, so the stack is back to its starting depth before the
            // method's own code runs.
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/AgentManager",
                    "getInstance", "()Lio/velradex/onpremise/agents/java/agent/core/AgentManager;", false);
            mv.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/java/agent/core/AgentManager",
                    "shutdown", "()V", false);
        } catch (Exception e) {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger(ExitMethodVisitor.class.getSimpleName());
                log.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception ignored) {
                ErrorsManager.getInstance().setLastErrorAsString(ignored);
            }
        }
    }

}
