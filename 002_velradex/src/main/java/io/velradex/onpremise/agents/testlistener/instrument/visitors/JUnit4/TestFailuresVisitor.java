/*
 * Injects, at the start of the wrapped method, a call to testFailures(List) on the JUnit4 helper's
 * getInstance() result. The value forwarded comes from local slot 2. Errors while emitting are
 * logged and recorded with the error manager rather than thrown.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.JUnit4WeavingHelper;

public class TestFailuresVisitor extends AdviceAdapter {
	
	private static Logger LOG = LogFactory.getLogger(TestFailuresVisitor.class);
	
	public TestFailuresVisitor(int access, String name, String desc, MethodVisitor mv) {
		super(Opcodes.ASM7, mv, access, name, desc);
	}
	
	@Override
	protected void onMethodEnter() {
		try {
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", "()L" + Type.getInternalName(JUnit4WeavingHelper.class) + ";", false);
			// Slot 2, not 1, is forwarded. In an instance method that is the second declared
			// parameter when the first occupies a single slot. The emitted descriptor types it as
			// java.util.List.
			this.mv.visitVarInsn(ALOAD, 2);
			this.mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "testFailures", "(Ljava/util/List;)V", false);
		} catch (Exception e) {
			try {
				LOG.error("Failed trying to instrument. Error:", e);
				ErrorsManager.getInstance().setLastErrorAsString(e);
			} catch (Exception e2) {
				// The logging exception is printed, but the original error is the one stored.
				e2.printStackTrace();
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
		}
	}

}
