/*
 * Changes the entry of the wrapped method so that it first calls endTest(Test) on the object
 * returned by the JUnit3 helper's static getInstance(), passing the reference in local slot 1.
 * Failures while emitting are logged and handed to the error manager. If logging also fails, the
 * logging exception is recorded instead.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class EndTestMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(EndTestMethodVisitor.class);

    public EndTestMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {

            final String junit3HelperClassName = "io/velradex/onpremise/agents/testlistener/instrument/integrations/JUnit3WeavingHelper";
            final String testDesc = "Ljunit/framework/Test;";
            final String getInstanceDesc = "()L" + junit3HelperClassName + ";";
            final boolean isInterface = false;
            // The receiver is pushed before the single argument. The void call then pops both,
            // leaving the method's own stack untouched.
            this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, junit3HelperClassName, "getInstance", getInstanceDesc, isInterface);
            // In an instance method slot 1 holds the first declared parameter, which the
            // descriptor types as junit.framework.Test.
            this.mv.visitVarInsn(ALOAD, 1);
            this.mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, junit3HelperClassName, "endTest", "(" + testDesc + ")V", isInterface);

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
