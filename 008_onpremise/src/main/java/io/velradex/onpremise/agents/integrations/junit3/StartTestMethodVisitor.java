package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class StartTestMethodVisitor extends AdviceAdapter {
    public StartTestMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    /**
     * startTest(Test test) of junit.framework.TestResult
     */
    @Override
    protected void onMethodEnter() {
        try {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "getInstance",
                               JUnit3WeavingHelper.CLASS_DESC, false);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit3WeavingHelper.INTERNAL_CLASS_NAME, "startTest",
                               "(Ljunit/framework/Test;)V", false);
        }
        catch (Exception e) {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
