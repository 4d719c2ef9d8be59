/*
 * Weaves a call to AgentManager.getInstance().shutdown() at the start of the instrumented method,
 * so every entry into it shuts the agent down before the original body runs. AgentManager is named
 * by its internal-name string, not a class literal. Exceptions while emitting are logged and
 * stored in ErrorsManager.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.Surefire;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class ExitMethodVisitor extends AdviceAdapter {
    private static Logger LOG = LogFactory.getLogger(ExitMethodVisitor.class);

    public ExitMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    protected void onMethodEnter() {
        // Lets AdviceAdapter do its own entry handling before the shutdown call is added.
        super.onMethodEnter();

        try {
            // AgentManager.getInstance().shutdown()
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/core/AgentManager", "getInstance", "()Lio/velradex/onpremise/agents/testlistener/core/AgentManager;", false);
            // Consumes the instance that getInstance left on the stack, so the pair leaves the
            // operand stack as it found it.
            mv.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/testlistener/core/AgentManager", "shutdown", "()V", false);
        } catch (Exception e) {
            // If logging fails, the inner catch records that second exception instead.
            try {
                LOG.error("Failed trying to instrument. Error:",e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception ex) {
            	ErrorsManager.getInstance().setLastErrorAsString(ex);
            }
        }
    }

}
