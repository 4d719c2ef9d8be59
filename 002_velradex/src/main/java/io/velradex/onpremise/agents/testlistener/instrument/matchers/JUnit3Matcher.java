/*
 * Picks four JUnit 3 listener methods by exact name plus descriptor and returns a dedicated
 * visitor for each, so only startTest, endTest, addFailure and addError get instrumented;
 * signature, exceptions and className play no part in the choice.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3.AddErrorMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3.AddFailureMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3.EndTestMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit3.StartTestMethodVisitor;

public class JUnit3Matcher extends AbstractMatcher
{
    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className) {
        // startTest and endTest share the single-Test descriptor, so the name alone tells them
        // apart.
        if ("startTest".equals(methodName) && "(Ljunit/framework/Test;)V".equals(descriptor)) {
            return new StartTestMethodVisitor(access, methodName, descriptor, methodVisitor);
        }
        if ("endTest".equals(methodName) && "(Ljunit/framework/Test;)V".equals(descriptor)) {
            return new EndTestMethodVisitor(access, methodName, descriptor, methodVisitor);
        }
        if ("addFailure".equals(methodName) && "(Ljunit/framework/Test;Ljunit/framework/AssertionFailedError;)V".equals(descriptor)) {
            return new AddFailureMethodVisitor(access, methodName, descriptor, methodVisitor);
        }
        if ("addError".equals(methodName) && "(Ljunit/framework/Test;Ljava/lang/Throwable;)V".equals(descriptor)) {
            return new AddErrorMethodVisitor(access, methodName, descriptor, methodVisitor);
        }
        // Null tells the caller to leave this method uninstrumented, as the AbstractMatcher
        // contract describes.
        return null;
    }
}
