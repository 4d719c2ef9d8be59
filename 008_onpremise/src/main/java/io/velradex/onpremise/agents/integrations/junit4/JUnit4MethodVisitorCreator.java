/*
 * Picks the ASM method visitor for each method of the class being woven. A method gets one of
 * eight visitors only when both its name and its JVM descriptor match one of RunNotifier's fire
 * methods, and any other method gets null back.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Weaves the fire methods of JUnit 4's org.junit.runner.notification.RunNotifier, each by exact
 * name and descriptor.
 */
public class JUnit4MethodVisitorCreator extends MatchMethodVisitorCreator {

    /**
     * Descriptor of a method that takes one Failure and returns void, shared by the
     * assumption-failure and failure checks.
     */
    private static final String FAILURE_DESC = "(Lorg/junit/runner/notification/Failure;)V";
    private static final String DESCRIPTION_DESC = "(Lorg/junit/runner/Description;)V";

    @Override
    public MethodVisitor createMethodVisitor(int access, String name, String desc, String signature, String[] exceptions,
                                             MethodVisitor mv, String owner) {
        // Name and descriptor must both match, so an overload with the same name but other
        // parameters is left unwoven.
        if ("fireTestAssumptionFailed".equals(name) && FAILURE_DESC.equals(desc)) {
            return new TestAssumptionFailureVisitor(access, name, desc, mv);
        }
        if ("fireTestFailure".equals(name) && FAILURE_DESC.equals(desc)) {
            return new TestFailureVisitor(access, name, desc, mv);
        }
        // fireTestFailures takes two Lists, and the descriptor holds only the erased type, so the
        // lists' element types are not checked.
        if ("fireTestFailures".equals(name) && "(Ljava/util/List;Ljava/util/List;)V".equals(desc)) {
            return new TestFailuresVisitor(access, name, desc, mv);
        }
        if ("fireTestFinished".equals(name) && DESCRIPTION_DESC.equals(desc)) {
            return new TestFinishedVisitor(access, name, desc, mv);
        }
        if ("fireTestRunFinished".equals(name) && "(Lorg/junit/runner/Result;)V".equals(desc)) {
            return new TestRunFinishedVisitor(access, name, desc, mv);
        }
        if ("fireTestRunStarted".equals(name) && DESCRIPTION_DESC.equals(desc)) {
            return new TestRunStartedVisitor(access, name, desc, mv);
        }
        if ("fireTestStarted".equals(name) && DESCRIPTION_DESC.equals(desc)) {
            return new TestStartedVisitor(access, name, desc, mv);
        }
        if ("fireTestIgnored".equals(name) && DESCRIPTION_DESC.equals(desc)) {
            return new TestIgnoredVisitor(access, name, desc, mv);
        }
        // Null for every method that matched none of the eight name and descriptor pairs above.
        return null;
    }
}
