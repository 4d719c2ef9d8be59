/*
 * Injects a call at the start of an instrumented servlet method that wraps the value in local slot
 * 1 in an HttpServletRequestWrapper and passes it to ColoringHelper.setIncomingColor. The incoming
 * color is therefore set before the original body handles the request.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class SpringFrameworkServletMethodVisitor extends AdviceAdapter {
    private static Logger LOG = LogFactory.getLogger(SpringFrameworkServletMethodVisitor.class);

    String name;

    public SpringFrameworkServletMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
        this.name = name;
    }

    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        try {
            // NEW and DUP give one reference to the constructor and one to setIncomingColor, so
            // the stack is empty again when the body starts.
            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpServletRequestWrapper");
            mv.visitInsn(DUP);
            // Slot 1 is the first argument of an instance method; the constructor takes it as
            // Object, so no cast is emitted.
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/incoming/HttpServletRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
        } catch (Exception e) {
            // Logging happens before recording, so if the logger throws, ErrorsManager keeps only
            // the logger's own error.
            try {
                LOG.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception eNested) {
                ErrorsManager.getInstance().setLastErrorAsString(eNested);
            }
        }
    }
}
