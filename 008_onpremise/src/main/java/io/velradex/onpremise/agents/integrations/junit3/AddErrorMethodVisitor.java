/*
 * Injects, at entry of the visited method, bytecode that passes its first two arguments to
 * addError on the JUnit3WeavingHelper singleton before the original body runs. Exceptions raised
 * while emitting the bytecode are reported to AgentLifeCycle rather than propagated.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class AddErrorMethodVisitor extends AdviceAdapter {
    public AddErrorMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    /**
     * addError(Test test, Throwable t) of junit.framework.TestResult
     */
    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                               JUnit3WeavingHelper.CLASS_DESC, false);
            // Slot 0 holds this, so slots 1 and 2 are the first two parameters, pushed above the
            // helper that serves as receiver.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "addError",
                               "(Ljunit/framework/Test;Ljava/lang/Throwable;)V", false);
        }
        catch (Exception e) {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
