/*
 * Injects, at the start of the wrapped method, a call to testAssumptionFailure(Failure) on the
 * object returned by JUnit4WeavingHelper.getInstance(), forwarding the reference in local slot 1.
 * The call's owner comes from the helper's INTERNAL_CLASS_NAME constant. The getInstance return
 * type is built from the helper class itself.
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

public class TestAssumptionFailureVisitor extends AdviceAdapter {
	
	private static Logger LOG = LogFactory.getLogger(TestAssumptionFailureVisitor.class);
	
	public TestAssumptionFailureVisitor(int access, String name, String desc, MethodVisitor mv) {
		super(Opcodes.ASM7, mv, access, name, desc);
	}
	
	@Override
	protected void onMethodEnter() {
		try {
			// The helper instance is pushed first so INVOKEVIRTUAL finds its receiver beneath the
			// argument.
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "getInstance", "()L" + Type.getInternalName(JUnit4WeavingHelper.class) + ";", false);
			this.mv.visitVarInsn(ALOAD, 1);
			this.mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, JUnit4WeavingHelper.INTERNAL_CLASS_NAME, "testAssumptionFailure", "(Lorg/junit/runner/notification/Failure;)V", false);
		} catch (Exception e) {
			try {
				LOG.error("Failed trying to instrument. Error:", e);
				ErrorsManager.getInstance().setLastErrorAsString(e);
			} catch (Exception e2) {
				// If logging fails, the logging exception is printed to standard error, while the
				// original instrumentation error is the one recorded.
				e2.printStackTrace();
				ErrorsManager.getInstance().setLastErrorAsString(e);
			}
		}
	}

}
