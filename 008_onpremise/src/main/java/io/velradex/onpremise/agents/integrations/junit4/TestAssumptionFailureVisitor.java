/*
 * Injects, at the start of whichever method it is applied to, bytecode that fetches the
 * JUnit4WeavingHelper singleton and passes it the method's first argument through
 * testAssumptionFailure. The call is emitted at weave time, and only a failure while emitting it
 * is caught here.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestAssumptionFailureVisitor extends AdviceAdapter
{
    public TestAssumptionFailureVisitor(int access, String name, String desc, MethodVisitor mv)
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

            // Slot 1 is the first parameter of an instance method, and it must hold a Failure to
            // match the descriptor below.
            mv.visitVarInsn(Opcodes.ALOAD, 1);

            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "testAssumptionFailure",
                    "(Lorg/junit/runner/notification/Failure;)V",
                    false);
        } catch (Exception e)
        {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
