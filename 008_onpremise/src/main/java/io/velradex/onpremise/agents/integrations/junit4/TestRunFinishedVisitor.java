/*
 * Injects, at method entry, a call to testRunFinished on the JUnit4WeavingHelper singleton with
 * the method's first argument typed as a Result; the helper logs the run's totals and resets its
 * execution id.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestRunFinishedVisitor extends AdviceAdapter
{
    /**
     * AdviceAdapter uses the woven method's name to recognise constructors, whose entry hook is
     * placed after the super constructor call rather than at the first instruction.
     */
    public TestRunFinishedVisitor(int access, String name, String desc, MethodVisitor mv)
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

            mv.visitVarInsn(Opcodes.ALOAD, 1);

            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "testRunFinished",
                    "(Lorg/junit/runner/Result;)V",
                    false);
        } catch (Exception e)
        {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }

}
