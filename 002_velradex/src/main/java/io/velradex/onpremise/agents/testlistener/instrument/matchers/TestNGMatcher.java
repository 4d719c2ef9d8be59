/*
 * Selects which TestNG method gets instrumented. When the class visitor asks for a method visitor,
 * only the listener-dispatch method that matches both the expected name and the exact descriptor
 * is wrapped in a TestNGMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.TestNG.TestNGMethodVisitor;

public class TestNGMatcher extends AbstractMatcher {

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature,
                                             String[] exceptions, MethodVisitor mv, String className) {
        // Both checks are needed because a name alone could match an overload. The descriptor
        // fixes the parameters (InvokedMethodListenerMethod, IInvokedMethod, ITestResult) and a
        // void return.
        if ((InstrumentKeys.RUN_INVOKED_METHOD_LISTENERS_METHOD_NAME.equals(methodName)) &&
                InstrumentKeys.RUN_INVOKED_METHOD_LISTENERS_METHOD_DESCRIPTOR.equals(descriptor)) {
            return new TestNGMethodVisitor(access, methodName, descriptor, mv);
        }
        // Null tells TestingFrameworksClassVisitor to keep its own method visitor for this method.
        return null;
    }

    public class InstrumentKeys {
        // Method to instrument
        public static final String RUN_INVOKED_METHOD_LISTENERS_METHOD_NAME = "runInvokedMethodListeners";
        public static final String RUN_INVOKED_METHOD_LISTENERS_METHOD_DESCRIPTOR =
                "(Lorg/testng/internal/invokers/InvokedMethodListenerMethod;Lorg/testng/IInvokedMethod;Lorg/testng/ITestResult;)V";


    }

}
