/*
 * Weaves a call into the start of the instrumented method so that, on each entry, the receiver and
 * the first two arguments are passed to SeleniumWeavingHelper.execute as Object, String and Map.
 * Any exception while emitting the call is logged and recorded in ErrorsManager instead of
 * propagating out of the visitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.SeleniumWeavingHelper;

public class ExecuteMethodVisitor extends AdviceAdapter {
	
	private static Logger LOG = LogFactory.getLogger(ExecuteMethodVisitor.class);

	public ExecuteMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
		super(Opcodes.ASM7, mv, access, name, desc);
	}

	protected void onMethodEnter() {
		try {
			
            // SeleniumWeavingHelper.execute(this, command, parameters)
			mv.visitVarInsn(ALOAD, 0);
			// Slot 0 must be this and slots 1 and 2 the method's first two reference arguments, in
			// the order the descriptor below expects: Object, String, then Map.
			mv.visitVarInsn(ALOAD, 1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(SeleniumWeavingHelper.class), "execute", "(Ljava/lang/Object;Ljava/lang/String;Ljava/util/Map;)V", false);

		} catch (Exception e) {
			// Logging can throw too; the inner catch still records the original exception.
			try {
				LOG.error("Failed trying to instrument. Error:",e);
				ErrorsManager.getInstance().setLastErrorAsString(e);				
			} catch (Exception ex) {
				ex.printStackTrace();
				ErrorsManager.getInstance().setLastErrorAsString(e);				
			}
		}
	}

}
