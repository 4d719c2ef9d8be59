/*
 * Injects a call at the start of each method it visits: the method's first argument is wrapped in
 * JettyHttpRequestWrapper and handed to ColoringHelper.setOutgoingColor.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class JettyHttpClientMethodVisitor extends AdviceAdapter {

	public JettyHttpClientMethodVisitor(int access, String name, String desc, final MethodVisitor mv) {
		super(Opcodes.ASM5, mv, access, name, desc);
	}

	@Override
	protected void onMethodEnter() {
		super.onMethodEnter();

		try {
			mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/JettyHttpRequestWrapper");
			// The DUP keeps one wrapper reference after the constructor consumes the other, and
			// the static call then takes that one, leaving the stack as the original code expects
			// it.
			mv.visitInsn(Opcodes.DUP);
			// Slot 1 is the first parameter when the target is an instance method, with this in
			// slot 0.
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/JettyHttpRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);
			mv.visitMaxs(0,0);
		} catch (Exception e) {
			// The error is recorded before logging, so it is kept even when obtaining the logger
			// fails.
			ErrorsManager.getInstance().setLastErrorAsString(e);
			try {
				ILogger log = LogFactory.INSTANCE.getLogger("JettyHttpClientMethodVisitor");
				log.error("Failed trying to instrument. Error:", e);
			} catch (Exception e2) {
				ErrorsManager.getInstance().setLastErrorAsString(e2);
			}
		}
	}
}
