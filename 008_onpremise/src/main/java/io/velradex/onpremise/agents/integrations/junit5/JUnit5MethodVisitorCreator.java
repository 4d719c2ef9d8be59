/*
 * Chooses the ASM visitor for each method of the class being woven. Each of the three execution
 * callbacks, matched by name and full descriptor, gets a JUnit5ExecutionVisitor, which learns
 * which callback it is in from the JUnit5FunctionName passed last. Any other method gets null.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5FunctionName;

/**
 * Weaves the callbacks of the JUnit Platform's ExecutionListenerAdapter; one visitor class serves
 * all three, told apart by the function name.
 */
public class JUnit5MethodVisitorCreator extends MatchMethodVisitorCreator {

    @Override
    public MethodVisitor createMethodVisitor(int access, String name, String desc, String signature, String[] exceptions,
                                             MethodVisitor mv, String owner) {
        if ("executionStarted".equals(name) && "(Lorg/junit/platform/engine/TestDescriptor;)V".equals(desc)) {
            return new JUnit5ExecutionVisitor(access, name, desc, mv, JUnit5FunctionName.executionStarted);
        }
        // executionSkipped also takes the skip reason as a String, so its descriptor differs from
        // that of executionStarted.
        if ("executionSkipped".equals(name) && "(Lorg/junit/platform/engine/TestDescriptor;Ljava/lang/String;)V".equals(desc)) {
            return new JUnit5ExecutionVisitor(access, name, desc, mv, JUnit5FunctionName.executionSkipped);
        }
        // executionFinished takes the TestExecutionResult as its second parameter.
        if ("executionFinished".equals(name)
                && "(Lorg/junit/platform/engine/TestDescriptor;Lorg/junit/platform/engine/TestExecutionResult;)V".equals(desc)) {
            return new JUnit5ExecutionVisitor(access, name, desc, mv, JUnit5FunctionName.executionFinished);
        }
        // Null when none of the three name and descriptor pairs matched.
        return null;
    }
}
