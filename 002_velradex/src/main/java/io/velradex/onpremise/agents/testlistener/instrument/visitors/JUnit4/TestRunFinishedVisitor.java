/*
 * Injects, at the entry of the instrumented method, a call that passes its first argument, a JUnit
 * 4 Result, to testRunFinished on the JUnit4WeavingHelper singleton. AdviceAdapter, set up with
 * ASM7 by the constructor, triggers onMethodEnter before the original body runs. Failures while
 * emitting the instructions are logged and saved in ErrorsManager, so instrumentation errors do
 * not propagate to the caller of the visitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JUnit4WeavingHelper;

public class TestRunFinishedVisitor extends AdviceAdapter
{
    private static Logger LOG = LogFactory.getLogger(TestRunFinishedVisitor.class);

    public TestRunFinishedVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        try
        {
            // Stack order matters: first the receiver from getInstance, then the Result loaded
            // from slot 1, which is the first parameter because slot 0 is this.
            mv.visitMethodInsn(INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", "()L" + Type.getInternalName(JUnit4WeavingHelper.class) + ";", false);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "testRunFinished", "(Lorg/junit/runner/Result;)V", false);
        }
        catch (Exception e)
        {
            try
            {
                LOG.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch(Exception e1)
            {
                // Logging failed; fall back to printing the stack trace.
                e1.printStackTrace();
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }
}
