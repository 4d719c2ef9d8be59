/*
 * Weaves code before each reference return of the methods it is given that wraps the returned
 * connection in a URLConnectionWrapper and passes it to ColoringHelper.setOutgoingColor. A new
 * local, reserved in visitCode, holds the returned value while the wrapper is built. Returns of
 * other kinds and athrow get no added code.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

public class URLConnectionMethodVisitor extends AdviceAdapter {
    /**
     * Set in visitCode before any instruction is visited, so onMethodExit sees the reserved index
     * rather than 0.
     */
    private int connectionInstanceVariableIndex = 0;

    public URLConnectionMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor) {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
    }

    @Override
    public void visitCode() {
        super.visitCode();
        // newLocal picks a slot past the arguments and existing locals, so saving the connection
        // cannot overwrite them.
        connectionInstanceVariableIndex = newLocal(Type.getType("java/net/URLConnection"));

    }

    @Override
    protected void onMethodExit(int opcode) {
        super.onMethodExit(opcode);
        if (opcode == Opcodes.ARETURN) {
            //Color Interceptor call - Outgoing Http Request
            mv.visitVarInsn(Opcodes.ASTORE, connectionInstanceVariableIndex);    //                   ---> [],
            mv.visitVarInsn(Opcodes.ALOAD, connectionInstanceVariableIndex);    //                   ---> [stack],
            // Wrap the returned connection and apply the outgoing color
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/URLConnectionWrapper");       // [request]
            mv.visitInsn(Opcodes.DUP);                                                                                          // [request][request]
            mv.visitVarInsn(Opcodes.ALOAD, connectionInstanceVariableIndex);                                                                                  // [request][request][original-request]
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/URLConnectionWrapper", "<init>", "(Ljava/net/URLConnection;)V", false);   // [request]
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);         // []
            mv.visitVarInsn(Opcodes.ALOAD, connectionInstanceVariableIndex);
        }
    }
}
