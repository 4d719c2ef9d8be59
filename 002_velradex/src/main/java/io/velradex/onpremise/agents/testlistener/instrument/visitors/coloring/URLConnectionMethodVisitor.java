/*
 * Injects code before each reference return of an instrumented method, passing the returned
 * URLConnection, wrapped in a URLConnectionWrapper, to ColoringHelper.setOutgoingColor. visitCode
 * reserves a scratch local once per method, and onMethodExit reuses it at every ARETURN to copy
 * the return value off the stack.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

public class URLConnectionMethodVisitor extends AdviceAdapter {
    private int connectionInstanceVariableIndex = 0;

    public URLConnectionMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    @Override
    public void visitCode() {
        super.visitCode();

        // newLocal hands out a slot beyond the method's own locals, so saving the return value
        // cannot overwrite a variable the body still uses.
        connectionInstanceVariableIndex = newLocal(Type.getObjectType("java/net/URLConnection"));
    }

    @Override
    protected void onMethodExit(int opcode) {
        super.onMethodExit(opcode);
        // Void returns, primitive returns and throw exits also reach here and are skipped; the
        // returned reference must be a URLConnection for the wrapper constructor to verify.
        if (opcode == ARETURN) {
            // keep the returned connection on the stack while passing it to the coloring helper
            mv.visitVarInsn(ASTORE, connectionInstanceVariableIndex);
            mv.visitVarInsn(ALOAD, connectionInstanceVariableIndex);

            mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/URLConnectionWrapper");
            mv.visitInsn(DUP);
            mv.visitVarInsn(ALOAD, connectionInstanceVariableIndex);
            mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/URLConnectionWrapper", "<init>", "(Ljava/net/URLConnection;)V", false);
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);

            mv.visitVarInsn(ALOAD, connectionInstanceVariableIndex);
        }
    }
}
