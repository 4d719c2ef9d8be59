/*
 * Weaves a call at method entry that hands a List argument to testFailures on the
 * JUnit4WeavingHelper singleton, which feeds each failure in it into the helper's per-test result
 * tracking. Emission errors are reported through AgentLifeCycle instead of propagating.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestFailuresVisitor extends AdviceAdapter
{
    public TestFailuresVisitor(int access, String name, String desc, MethodVisitor mv)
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

            // Unlike the sibling visitors, this loads slot 2, which for an instance method is the
            // second parameter when the first takes one slot; it must hold a List to match the
            // descriptor below.
            mv.visitVarInsn(Opcodes.ALOAD, 2);

            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "testFailures",
                    "(Ljava/util/List;)V",
                    false);
        } catch (Exception e)
        {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
