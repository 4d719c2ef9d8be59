/*
 * On method entry, wraps the object in local slot 1 in ContainerRequestWrapper and passes it to
 * ColoringHelper.setIncomingColor before the original body runs.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class JeresyMethodVisitor extends AdviceAdapter {
	private static Logger LOG = LogFactory.getLogger(JeresyMethodVisitor.class);

	public JeresyMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
		super(Opcodes.ASM7, mv, access, name, desc);
	}

	@Override
	protected void onMethodEnter() {
		super.onMethodEnter();

		try {
			mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/testlistener/coloring/incoming/ContainerRequestWrapper");
			mv.visitInsn(DUP);
			// Slot 1 is the first argument of an instance method. NEW and DUP leave two wrapper
			// references: the constructor takes one together with the argument, and the static
			// call takes the other.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/testlistener/coloring/incoming/ContainerRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
			mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setIncomingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IIncomingRequest;)V", false);
			mv.visitMaxs(0, 0);
		} catch (Exception ex) {
			ErrorsManager.getInstance().setLastErrorAsString(ex);
			try {
				LOG.error("Failed trying to instrument. Error:", ex);
			} catch (Exception e) {
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
		}
	}
}
