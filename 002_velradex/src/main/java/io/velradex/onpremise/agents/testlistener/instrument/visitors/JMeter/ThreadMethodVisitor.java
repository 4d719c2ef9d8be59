/*
 * Injects a static call to the helper's notifyTestSample(Object) just before each exit point of
 * the wrapped method, passing the reference held in local slot 3. AdviceAdapter runs onMethodExit
 * once per return or throw instruction. A method with several exits therefore gets the call, and
 * the log line, once per exit.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JMeterWeavingHelper;

public class ThreadMethodVisitor extends AdviceAdapter{

    private static Logger LOG = LogFactory.getLogger(ThreadMethodVisitor.class);

    // save method name (used for logging)
    private String methodName = null;

    public ThreadMethodVisitor(int access, String name, String desc, MethodVisitor mv) {

        super(Opcodes.ASM7, mv, access, name, desc);
        this.methodName = name;
    }

    @Override
    protected void onMethodExit(int opcode) {

        super.onMethodExit(opcode);

        try {
            // move local variable 3 to stack
            mv.visitVarInsn(ALOAD, 3);

            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    JMeterWeavingHelper.CLASS_NAME, "notifyTestSample", "(Ljava/lang/Object;)V", false);

            LOG.info("Instrumented method '{}'", methodName);
        }
        catch (Exception e) {
            LOG.error("Failed trying to instrument method '{}'", methodName, e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }
}
