/*
 * Changes the entry of the wrapped method so that, before its own code runs, it calls
 * addError(Test, Throwable) on the object returned by the JUnit3 helper's static getInstance().
 * The values in local slots 1 and 2 are passed as the arguments. The helper is named by its
 * slash-separated internal class name, and each descriptor is assembled from the strings below.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AddErrorMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(AddErrorMethodVisitor.class);

    public AddErrorMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {

            final String junit3HelperClassName = "io/velradex/onpremise/agents/testlistener/instrument/integrations/JUnit3WeavingHelper";
            final String testDesc = "Ljunit/framework/Test;";
            final String throwableDesc = "Ljava/lang/Throwable;";
            final String getInstanceDesc = "()L" + junit3HelperClassName + ";";
            final boolean isInterface = false;
            // The receiver is pushed first because INVOKEVIRTUAL expects it beneath the arguments.
            // Slots 1 and 2 then supply the Test and the Throwable in parameter order, and the
            // void call leaves the stack as it was.
            this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, junit3HelperClassName, "getInstance", getInstanceDesc, isInterface);
            this.mv.visitVarInsn(ALOAD, 1);
            this.mv.visitVarInsn(ALOAD, 2);
            this.mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, junit3HelperClassName, "addError", "(" + testDesc + throwableDesc + ")V", isInterface);

        } catch (Exception e) {
            // If logging itself throws, the logging exception is recorded in place of the first
            // one.
            try {
                LOG.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception e2) {
                ErrorsManager.getInstance().setLastErrorAsString(e2);
            }
        }
    }

}
