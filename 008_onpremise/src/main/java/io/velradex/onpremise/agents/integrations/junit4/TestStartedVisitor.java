/*
 * Hooks the entry of a RunNotifier method so that the JUnit4WeavingHelper singleton's testStarted
 * receives the method's first argument together with the notifier itself. The helper reads the
 * notifier's stop flag before it records the test as started.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestStartedVisitor extends AdviceAdapter
{
    public TestStartedVisitor(int access, String name, String desc, MethodVisitor mv)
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

            // Arguments are pushed in descriptor order, Description before RunNotifier, above the
            // singleton receiver already on the stack.
            mv.visitVarInsn(Opcodes.ALOAD, 1);


            mv.visitVarInsn(Opcodes.ALOAD, 0);//start method has two arguments - description and runNotifier (this)

            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "testStarted",
                    "(Lorg/junit/runner/Description;Lorg/junit/runner/notification/RunNotifier;)V",
                    false);
        } catch (Exception e)
        {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
