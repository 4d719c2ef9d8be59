/*
 * Emits, at the entry of the instrumented method, a call to the JUnit5WeavingHelper singleton
 * method named after the chosen JUnit5FunctionName constant. executionStarted receives the first
 * argument. executionSkipped and executionFinished receive the first two arguments. All of them
 * are declared as Object parameters in the emitted descriptors. An unsupported constant, or any
 * other exception while emitting, is logged and recorded with ErrorsManager instead of being
 * thrown.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JUnit5WeavingHelper;

public class JUnit5ExecutionVisitor extends AdviceAdapter
{
    private static Logger LOG = LogFactory.getLogger(JUnit5ExecutionVisitor.class);
    /**
     * This is the helper's internal slash-separated name, computed once. It serves both as the
     * owner of each call and as the return type in the getInstance descriptor.
     */
    private static final String WEAVING_HELPER_CLASS = Type.getInternalName(JUnit5WeavingHelper.class);

    /**
     * Selects which helper method is called and how many arguments are forwarded. The constant's
     * name() is used verbatim as the target method name.
     */
    private JUnit5FunctionName jUnitFunctionName;

    public JUnit5ExecutionVisitor(int access, String name, String desc, MethodVisitor mv, JUnit5FunctionName jUnitFunctionName)
    {
        super(ASM7, mv, access, name, desc);
        this.jUnitFunctionName = jUnitFunctionName;
    }

    @Override
    protected void onMethodEnter()
    {
        try
        {
            mv.visitMethodInsn(INVOKESTATIC, WEAVING_HELPER_CLASS, "getInstance", "()L" + WEAVING_HELPER_CLASS + ";", false);
            // The helper receiver and slot 1 are pushed in every case. The branches below only
            // decide whether slot 2 is added and which descriptor is used.
            mv.visitVarInsn(ALOAD, 1);

            if (jUnitFunctionName.equals(JUnit5FunctionName.executionStarted))
            {
                mv.visitMethodInsn(INVOKEVIRTUAL, WEAVING_HELPER_CLASS, jUnitFunctionName.name(), "(Ljava/lang/Object;)V", false);
            }
            else if (jUnitFunctionName.equals(JUnit5FunctionName.executionSkipped) || jUnitFunctionName.equals(JUnit5FunctionName.executionFinished))
            {
                // The second argument comes from slot 2. For example, executionFinished emits
                // getInstance, ALOAD 1, ALOAD 2, then executionFinished(Object, Object).
                mv.visitVarInsn(ALOAD, 2);
                mv.visitMethodInsn(INVOKEVIRTUAL, WEAVING_HELPER_CLASS, jUnitFunctionName.name(), "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
            }
            else
            {
                // Any constant not matched above ends up here, and the catch block below logs and
                // records it.
                throw new IllegalArgumentException("Unsupported value for 'jUnitFunctionName'");
            }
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
