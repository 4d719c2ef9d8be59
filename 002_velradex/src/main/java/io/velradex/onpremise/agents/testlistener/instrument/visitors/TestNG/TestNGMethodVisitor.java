/*
 * Weaves a call at the entry of a method of TestNG's Invoker that forwards three arguments, plus
 * the Invoker's m_testContext field, to TestNGWeavingHelper.notifyEvent. The method name is kept
 * only for the info line logged when weaving starts. Exceptions while emitting are logged and
 * stored in ErrorsManager.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.TestNGWeavingHelper;

public class TestNGMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(TestNGMethodVisitor.class);

    /**
     * Owner for the GETFIELD below: the woven method must be an instance method of this class, so
     * that slot 0 holds an object with an m_testContext field.
     */
    private static String visitedClassName = "org/testng/internal/Invoker";
    private String methodName;

    public TestNGMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
        this.methodName = name;
    }

    protected void onMethodEnter() {
        // Logged once per woven method, at weave time rather than on each call.
        LOG.info("Visiting class '{}', method '{}'", visitedClassName, methodName);
        
        try {
            // Pushes follow the notifyEvent descriptor order: slots 1 to 3 must hold a listener
            // method, an invoked method and a test result, and the context is pushed last.
            mv.visitVarInsn(ALOAD, 1);                                                           // listener method
            mv.visitVarInsn(ALOAD, 2);                                                           // invoked method
            mv.visitVarInsn(ALOAD, 3);                                                           // test result
            mv.visitVarInsn(ALOAD, 0);                                                           // this
            // Replaces this on the stack with its context field, leaving exactly the four
            // references that notifyEvent takes.
            mv.visitFieldInsn(GETFIELD, visitedClassName, "m_testContext", 
                                        "Lorg/testng/ITestContext;");
            mv.visitMethodInsn(INVOKESTATIC, TestNGWeavingHelper.INTERNAL_CLASS_NAME, "notifyEvent", 
                               "(Lorg/testng/internal/invokers/InvokedMethodListenerMethod;"
                               + "Lorg/testng/IInvokedMethod;"
                               + "Lorg/testng/ITestResult;"
                               + "Lorg/testng/ITestContext;)V", false);                          // parameters
        } catch (Exception e) {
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
