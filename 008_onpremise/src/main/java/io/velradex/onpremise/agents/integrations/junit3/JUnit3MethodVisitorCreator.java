/*
 * Chooses which of four visitors weaves a method of the class by comparing the method's name and
 * descriptor. Any method that matches none of them gets null instead of a visitor.
 */
package io.velradex.onpremise.agents.integrations.junit3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

/**
 * Weaves the JUnit 3 junit.framework.TestResult callbacks, each by exact name and descriptor.
 */
public class JUnit3MethodVisitorCreator extends MatchMethodVisitorCreator {

    /**
     * Shared by startTest and endTest, which both take one junit.framework.Test and return void.
     */
    private static final String TEST_DESC = "(Ljunit/framework/Test;)V";

    @Override
    public MethodVisitor createMethodVisitor(int access, String name, String desc, String signature, String[] exceptions,
                                             MethodVisitor mv, String owner) {
        if ("startTest".equals(name) && TEST_DESC.equals(desc)) {
            return new StartTestMethodVisitor(access, name, desc, mv);
        }
        if ("endTest".equals(name) && TEST_DESC.equals(desc)) {
            return new EndTestMethodVisitor(access, name, desc, mv);
        }
        // The second parameter must be AssertionFailedError, so an overload with another type
        // falls through to null.
        if ("addFailure".equals(name) && "(Ljunit/framework/Test;Ljunit/framework/AssertionFailedError;)V".equals(desc)) {
            return new AddFailureMethodVisitor(access, name, desc, mv);
        }
        if ("addError".equals(name) && "(Ljunit/framework/Test;Ljava/lang/Throwable;)V".equals(desc)) {
            return new AddErrorMethodVisitor(access, name, desc, mv);
        }
        // Null for every method that none of the checks above matched.
        return null;
    }
}
