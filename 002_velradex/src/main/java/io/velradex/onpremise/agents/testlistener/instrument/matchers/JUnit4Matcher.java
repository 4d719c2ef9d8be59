/*
 * Recognizes eight JUnit 4 notifier methods, each by exact name and descriptor, and hands back a
 * visitor class specific to that event: assumption failure, failure, batch failures, test
 * finished, run finished, run started, test started and ignored. All eight names differ, so at
 * most one branch can match and the order of the checks does not change the result. Access,
 * signature, exceptions and className are not checked.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestAssumptionFailureVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestFailureVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestFailuresVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestFinishedVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestIgnoredVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestRunFinishedVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestRunStartedVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4.TestStartedVisitor;

public class JUnit4Matcher extends AbstractMatcher
{
	@Override
	public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className)
	{
		// The two single-failure events take the same Failure argument and are separated only by
		// name.
		if ("fireTestAssumptionFailed".equals(methodName) && "(Lorg/junit/runner/notification/Failure;)V".equals(descriptor)) {
			return new TestAssumptionFailureVisitor(access, methodName, descriptor, methodVisitor);
		}
		if ("fireTestFailure".equals(methodName) && "(Lorg/junit/runner/notification/Failure;)V".equals(descriptor)) {
			return new TestFailureVisitor(access, methodName, descriptor, methodVisitor);
		}
		// fireTestFailures is matched on raw List parameters; generic types are erased from a
		// descriptor, so no element type is checked here.
		if ("fireTestFailures".equals(methodName) && "(Ljava/util/List;Ljava/util/List;)V".equals(descriptor)) {
			return new TestFailuresVisitor(access, methodName, descriptor, methodVisitor);
		}
        if ("fireTestFinished".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
			return new TestFinishedVisitor(access, methodName, descriptor, methodVisitor);
		}
        // fireTestRunFinished is the one event here taking a Result, while four others take a
        // Description.
        if ("fireTestRunFinished".equals(methodName) && "(Lorg/junit/runner/Result;)V".equals(descriptor)) {
			return new TestRunFinishedVisitor(access, methodName, descriptor, methodVisitor);
		}
		if ("fireTestRunStarted".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestRunStartedVisitor(access, methodName, descriptor, methodVisitor);
		}
        if ("fireTestStarted".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestStartedVisitor(access, methodName, descriptor, methodVisitor);
        }
        if ("fireTestIgnored".equals(methodName) && "(Lorg/junit/runner/Description;)V".equals(descriptor)) {
            return new TestIgnoredVisitor(access, methodName, descriptor, methodVisitor);
        }
		// Any method not listed above, including an overload of a listed name with another
		// descriptor, is left alone.
		return null;
	}
	
}
