/*
 * Instruments a method so that on entry it forwards its first argument, a Description, to
 * testFinished on the JUnit4WeavingHelper singleton, where the test's duration and stored result
 * are reported. The injected call runs before the original method body, which then executes
 * unchanged.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestFinishedVisitor extends AdviceAdapter
{
    public TestFinishedVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        try
        {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "getInstance",
                    JUnit4WeavingHelper.CLASS_DESC,
                    false);

            // Slot 1 is the first parameter of an instance method and must hold a Description, or
            // the emitted call no longer matches its descriptor.
            mv.visitVarInsn(Opcodes.ALOAD, 1);

            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "testFinished",
                    "(Lorg/junit/runner/Description;)V",
                    false);
        } catch (Exception e)
        {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
