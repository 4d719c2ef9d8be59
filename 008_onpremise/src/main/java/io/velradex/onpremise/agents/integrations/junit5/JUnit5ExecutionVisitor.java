/*
 * Injects, at the entry of an instrumented method, a call into the JUnit5WeavingHelper singleton
 * that forwards the method's first argument, and for the skipped and finished cases its second
 * argument too. The constructor fixes which helper method is targeted. onMethodEnter then emits
 * getInstance, pushes local slot 1 (and slot 2 where needed), and invokes the helper method named
 * after the enum constant. Any exception raised while emitting is passed to AgentLifeCycle instead
 * of propagating.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5FunctionName;

public class JUnit5ExecutionVisitor extends AdviceAdapter {

    private static final String WEAVING_HELPER_CLASS = Type.getInternalName(JUnit5WeavingHelper.class);
    /**
     * Descriptor for the static getInstance call, built from the helper's internal name so the
     * call is typed to return the helper.
     */
    private static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(WEAVING_HELPER_CLASS);

    
    private JUnit5FunctionName jUnitFunctionName;

    public JUnit5ExecutionVisitor(int access, String name, String desc, MethodVisitor mv,
    		JUnit5FunctionName jUnitFunctionName) {
        super(Opcodes.ASM7, mv, access, name, desc);
        this.jUnitFunctionName = jUnitFunctionName;
    }
                                                
    @Override
    protected void onMethodEnter() {
        try { 
    		mv.visitMethodInsn(INVOKESTATIC, WEAVING_HELPER_CLASS, "getInstance", CLASS_DESC, false);              
        	// Slot 1 holds the first declared parameter when the instrumented method is
        	// non-static, since slot 0 is then 'this'.
        	mv.visitVarInsn(ALOAD, 1);    			

            // The constant's name() is used as the invoked method name, so it must match a public
            // helper method exactly.
            if(jUnitFunctionName.equals(JUnit5FunctionName.executionStarted))
            	mv.visitMethodInsn(INVOKEVIRTUAL, WEAVING_HELPER_CLASS, jUnitFunctionName.name(), "(Ljava/lang/Object;)V", false);
            else if(jUnitFunctionName.equals(JUnit5FunctionName.executionSkipped) || jUnitFunctionName.equals(JUnit5FunctionName.executionFinished)) {
            	mv.visitVarInsn(ALOAD, 2);  
            	mv.visitMethodInsn(INVOKEVIRTUAL, WEAVING_HELPER_CLASS, jUnitFunctionName.name(), "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
            }
            else {
            	// Thrown so that an unsupported constant goes to the same lifecycle notification
            	// as emission errors.
            	throw new IllegalArgumentException("Unsupported value for 'jUnitFunctionName'");
            }
        } catch (Exception e) {
            AgentLifeCycle.notifyInstrumentMethodException(getClass(), getName(), e);
        }
    }

}
