/*
 * On method entry, wraps the object in local slot 2 in ApacheHttpRequestWrapper and passes it to
 * ColoringHelper.setOutgoingColor before the original body runs.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class ApacheHttpClientMethodVisitor extends AdviceAdapter {
	private static Logger LOG = LogFactory.getLogger(ApacheHttpClientMethodVisitor.class);

	public ApacheHttpClientMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
		super(Opcodes.ASM7, mv, access, name, desc);
	}

	@Override
	protected void onMethodEnter() {
		super.onMethodEnter();

		try {
			mv.visitTypeInsn(NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/ApacheHttpRequestWrapper");
			mv.visitInsn(DUP);
			// Slot 2 is the second argument of an instance method when the first argument takes a
			// single slot.
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/ApacheHttpRequestWrapper", "<init>", "(Ljava/lang/Object;)V", false);
			mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/testlistener/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);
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
