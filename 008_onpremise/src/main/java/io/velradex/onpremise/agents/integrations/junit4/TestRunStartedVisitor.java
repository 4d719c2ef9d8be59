/*
 * Weaves an entry hook that forwards the method's first argument, typed as a Description, to
 * testRunStarted on the JUnit4WeavingHelper singleton, where the JUnit version is looked up and
 * the helper's ensureInitialized runs.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;

public class TestRunStartedVisitor extends AdviceAdapter
{
    public TestRunStartedVisitor(int access, String name, String descriptor, MethodVisitor mv)
    {
        super(Opcodes.ASM7, mv, access, name, descriptor);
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

            // Owner and name are resolved only when the woven code runs, so a mismatch with
            // testRunStarted(Description) surfaces there as NoSuchMethodError rather than here.
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
                    JUnit4WeavingHelper.INTERNAL_CLASS_NAME,
                    "testRunStarted",
                    "(Lorg/junit/runner/Description;)V",
                    false);
        } catch (Exception e)
        {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }
}
