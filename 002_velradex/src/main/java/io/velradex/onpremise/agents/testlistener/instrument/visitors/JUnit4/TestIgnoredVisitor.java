/*
 * Injects, at the start of the instrumented method, a call that passes the method's first
 * argument, a JUnit 4 Description, to testIgnored on the JUnit4WeavingHelper singleton. The
 * constructor hands access, name and descriptor to AdviceAdapter at the ASM7 API level, and
 * AdviceAdapter calls onMethodEnter at method entry. Any exception while emitting the call is
 * logged and stored with ErrorsManager rather than thrown.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JUnit4WeavingHelper;

public class TestIgnoredVisitor extends AdviceAdapter
{
    private static Logger LOG = LogFactory.getLogger(TestIgnoredVisitor.class);

    public TestIgnoredVisitor(int access, String name, String desc, MethodVisitor mv)
    {
        super(ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        try
        {
            // The helper instance is pushed first so it becomes the receiver of the INVOKEVIRTUAL.
            // The Description comes from slot 1, the first argument of an instance method, since
            // slot 0 holds this.
            mv.visitMethodInsn(INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", "()L" + Type.getInternalName(JUnit4WeavingHelper.class) + ";", false);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "testIgnored", "(Lorg/junit/runner/Description;)V", false);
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
