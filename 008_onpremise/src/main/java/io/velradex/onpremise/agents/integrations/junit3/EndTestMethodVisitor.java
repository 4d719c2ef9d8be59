/*
 * Injects, at entry of the visited method, bytecode that passes its first argument to endTest on
 * the JUnit3WeavingHelper singleton before the original body runs. Exceptions raised while
 * emitting the bytecode are reported to AgentLifeCycle rather than propagated.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class EndTestMethodVisitor extends AdviceAdapter {
    public EndTestMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    /**
     * endTest(Test test) of junit.framework.TestResult
     */
    @Override
    protected void onMethodEnter() {
        try {
            // The helper instance must be on the stack before the argument, because INVOKEVIRTUAL
            // pops the receiver from beneath its arguments.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                               JUnit3WeavingHelper.CLASS_DESC, false);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "endTest",
                               "(Ljunit/framework/Test;)V", false);
        }
        catch (Exception e) {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
