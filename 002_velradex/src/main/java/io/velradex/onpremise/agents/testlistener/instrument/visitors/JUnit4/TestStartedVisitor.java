/*
 * Injects, at the entry of the instrumented method, a call to testStarted on the
 * JUnit4WeavingHelper singleton with two values: the method's first argument as a Description and
 * the instrumented object itself as a RunNotifier. AdviceAdapter, configured here with ASM7, runs
 * onMethodEnter before the original code. Exceptions raised while emitting are logged and recorded
 * through ErrorsManager.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JUnit4WeavingHelper;

public class TestStartedVisitor extends AdviceAdapter
{
    private static Logger LOG = LogFactory.getLogger(TestStartedVisitor.class);

    public TestStartedVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        try
        {
            mv.visitMethodInsn(INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", "()L" + Type.getInternalName(JUnit4WeavingHelper.class) + ";", false);
            mv.visitVarInsn(ALOAD, 1);
            // Slot 0 is this, passed as the RunNotifier parameter. For the bytecode to verify, the
            // instrumented method must belong to a RunNotifier or a subtype of it.
            mv.visitVarInsn(ALOAD, 0);
            mv.visitMethodInsn(INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "testStarted", "(Lorg/junit/runner/Description;Lorg/junit/runner/notification/RunNotifier;)V", false);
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
