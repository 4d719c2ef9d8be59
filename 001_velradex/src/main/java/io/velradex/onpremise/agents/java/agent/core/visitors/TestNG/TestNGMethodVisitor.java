/*
 * Injects, at the entry of the instrumented TestNG Invoker method, a static call to
 * TestNGWeavingHelper.notifyEvent. The call passes the method's first three arguments and the
 * Invoker's m_testContext field. Instrumentation errors are logged and stored with ErrorsManager.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.TestNG;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class TestNGMethodVisitor extends AdviceAdapter {

    public TestNGMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM5, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        try {
            // The instrumented method is an instance method, so local slot 0 is the Invoker and
            // slots 1 to 3 hold its first three arguments. They are pushed in the order of
            // notifyEvent's parameters.
            mv.visitVarInsn(ALOAD, 1); // InvokedMethodListenerMethod
            mv.visitVarInsn(ALOAD, 2); // iInvokedMethod
            mv.visitVarInsn(ALOAD, 3); // iTestResult
            mv.visitVarInsn(ALOAD, 0); // Invoker
            // GETFIELD pops the Invoker and pushes its test context, which becomes notifyEvent's
            // fourth argument.
            mv.visitFieldInsn(GETFIELD, "org/testng/internal/Invoker",
                    "m_testContext", "Lorg/testng/ITestContext;");

            // notifyEvent returns void and consumes all four values, so the stack is empty again
            // before the original code runs.
            mv.visitMethodInsn(INVOKESTATIC,
                    "io/velradex/onpremise/agents/java/agent/core/integrations/TestNGWeavingHelper",
                    "notifyEvent", "(Lorg/testng/internal/invokers/InvokedMethodListenerMethod;Lorg/testng/IInvokedMethod;Lorg/testng/ITestResult;Lorg/testng/ITestContext;)V",
                    false);
        } catch (Exception e) {
            try {
                ILogger log = LogFactory.INSTANCE.getLogger(TestNGMethodVisitor.class.getSimpleName());
                log.error("Failed trying to instrument. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                // The original instrumentation exception is recorded here, not the logging
                // failure.
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

}
