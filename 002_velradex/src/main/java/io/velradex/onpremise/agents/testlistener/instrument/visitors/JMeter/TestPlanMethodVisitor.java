/*
 * Adds entry-time notifications to methods chosen by name. A method named testStarted gets a call
 * to the helper's notifyExecutionStarted(), one named testEnded gets notifyExecutionEnded(), and
 * any other name gets no injected call. Both calls take no arguments and return void, so nothing
 * is pushed or left on the operand stack. Errors while emitting are logged and recorded with the
 * error manager.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JMeterWeavingHelper;

public class TestPlanMethodVisitor extends AdviceAdapter{

    private static Logger LOG = LogFactory.getLogger(TestPlanMethodVisitor.class);

    // save method name (used for logging)
    private String methodName = null;

    public TestPlanMethodVisitor(int access, String name, String desc, MethodVisitor mv) {

        super(Opcodes.ASM7, mv, access, name, desc);
        this.methodName = name;
    }

    @Override
    protected void onMethodEnter() {

        super.onMethodEnter();

        try {
            // test started
            if ("testStarted".equals(methodName)) {
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        JMeterWeavingHelper.CLASS_NAME, "notifyExecutionStarted", "()V", false);
            }
            // test finished
            else if ("testEnded".equals(methodName)) {
                mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                        JMeterWeavingHelper.CLASS_NAME, "notifyExecutionEnded", "()V", false);
            }

            // This line is logged for every method passed in, whether or not a call was injected.
            LOG.info("Instrumented method '{}'", methodName);

        }
        catch (Exception e) {
            LOG.error("Failed trying to instrument method '{}'", methodName, e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }
}
