/*
 * Injects, at entry of the visited method, bytecode that passes its first two arguments to
 * addFailure on the JUnit3WeavingHelper singleton before the original body runs. Exceptions raised
 * while emitting the bytecode are reported to AgentLifeCycle rather than propagated.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class AddFailureMethodVisitor extends AdviceAdapter {
    public AddFailureMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    /**
     * addFailure(Test test, AssertionFailedError t) in junit.framework.TestResult
     */
    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                               JUnit3WeavingHelper.CLASS_DESC, false);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            // The helper's descriptor types the second argument as Error, so the value in slot 2
            // is passed where an Error is expected.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "addFailure",
                               "(Ljunit/framework/Test;Ljava/lang/Error;)V", false);
        }
        catch (Exception e) {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
