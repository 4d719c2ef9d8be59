/*
 * Injects, at the start of each method body it wraps, a static call that passes the reference in
 * local slot 1 to the helper's notifyTestStarted(Object). An instance is built per method with
 * that method's access flags, name and descriptor and the next visitor in the chain. The name is
 * kept only for log lines.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JMeterWeavingHelper;

public class StandardJMeterEngineVisitor extends AdviceAdapter{

    private static Logger LOG = LogFactory.getLogger(StandardJMeterEngineVisitor.class);

    // save method name (used for logging)
    private String methodName = null;

    public StandardJMeterEngineVisitor(int access, String name, String desc, MethodVisitor mv) {

        super(Opcodes.ASM7, mv, access, name, desc);
        this.methodName = name;
    }

    @Override
    protected void onMethodEnter() {

        super.onMethodEnter();

        try {
            // move first method argument to stack
            mv.visitVarInsn(ALOAD, 1);

            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
                    JMeterWeavingHelper.CLASS_NAME, "notifyTestStarted", "(Ljava/lang/Object;)V", false);

            LOG.info("Instrumented method '{}'", methodName);
        }
        catch (Exception e) {
            // Emitting errors are logged and stored as the last error rather than thrown out of
            // this hook.
            LOG.error("Failed trying to instrument method '{}'", methodName, e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }
}
