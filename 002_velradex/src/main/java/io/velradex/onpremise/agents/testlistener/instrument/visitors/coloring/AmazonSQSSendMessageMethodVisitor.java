/*
 * On entry to a send method, wraps its first argument in SQSRequestWrapper and passes the wrapper
 * to ColoringHelper.setOutgoingColor before the original body runs.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AmazonSQSSendMessageMethodVisitor extends AdviceAdapter {
    private static Logger LOG = LogFactory.getLogger(AmazonSQSSendMessageMethodVisitor.class);

    public AmazonSQSSendMessageMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        try {
            // NEW and DUP push two references to the wrapper. The constructor consumes one of them
            // plus the argument from slot 1, and the static call consumes the other, so the
            // operand stack is empty again when the original code starts.
            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/SQSRequestWrapper");
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/SQSRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);
            mv.visitMaxs(0, 0);
        } catch (Exception ex) {
            try {
                LOG.error("Failed instrumenting AmazonSQSClient.sendMessage:", ex);
                ErrorsManager.getInstance().setLastErrorAsString(ex);
            } catch (Exception e) {
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }
}
