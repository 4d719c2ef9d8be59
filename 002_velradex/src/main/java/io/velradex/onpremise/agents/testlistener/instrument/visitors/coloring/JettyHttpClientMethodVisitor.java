/*
 * Injects a call at the start of an instrumented method that wraps the value in local slot 1 in a
 * JettyHttpRequestWrapper and passes it to ColoringHelper.setOutgoingColor. ASM invokes
 * onMethodEnter once as the body begins, so this call runs before any of the method's own
 * instructions.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class JettyHttpClientMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(JettyHttpClientMethodVisitor.class);

    public JettyHttpClientMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();
        try {
            // NEW then DUP leaves two references: the constructor consumes one and
            // setOutgoingColor consumes the other, so the method body still starts with an empty
            // operand stack.
            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/JettyHttpRequestWrapper");
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/JettyHttpRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);
            mv.visitMaxs(0, 0);
        } catch (Exception e) {
            // The error is recorded before logging, so it is kept even if the logger throws; that
            // second failure is recorded as well.
            ErrorsManager.getInstance().setLastErrorAsString(e);
            try {
                LOG.error("Failed trying to instrument. Error:", e);
            } catch (Exception eNested) {
                ErrorsManager.getInstance().setLastErrorAsString(eNested);
            }
        }
    }
}
