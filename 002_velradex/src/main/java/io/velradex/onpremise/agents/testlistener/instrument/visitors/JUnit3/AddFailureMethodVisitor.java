/*
 * Changes the entry of the wrapped method so that it first calls addFailure(Test, Error) on the
 * JUnit3 helper's getInstance() result, passing local slots 1 and 2. The same
 * receiver-then-arguments order is used as for the error hook. Emitting failures are logged and
 * recorded rather than thrown.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AddFailureMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(AddFailureMethodVisitor.class);

    public AddFailureMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {

            final String junit3HelperClassName = "io/velradex/onpremise/agents/testlistener/instrument/integrations/JUnit3WeavingHelper";
            final String testDesc = "Ljunit/framework/Test;";
            // The second parameter is typed java.lang.Error in the emitted descriptor. The
            // helper's addFailure must have exactly that signature, or the JVM throws
            // NoSuchMethodError when the injected call is first reached.
            final String errorDesc = "Ljava/lang/Error;";
            final String getInstanceDesc = "()L" + junit3HelperClassName + ";";
            final boolean isInterface = false;
            // The helper instance goes on the stack before the two arguments so INVOKEVIRTUAL
            // finds its receiver beneath them.
            this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, junit3HelperClassName, "getInstance", getInstanceDesc, isInterface);
            this.mv.visitVarInsn(ALOAD, 1);
            this.mv.visitVarInsn(ALOAD, 2);
            this.mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, junit3HelperClassName, "addFailure", "(" + testDesc + errorDesc + ")V", isInterface);

        } catch (Exception e) {
            try {
                LOG.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception e2) {
                ErrorsManager.getInstance().setLastErrorAsString(e2);
            }
        }
    }

}
