/*
 * Matches the three execution callbacks of the JUnit platform by name and descriptor and wraps
 * each in the same JUnit5ExecutionVisitor class, telling them apart only by the JUnit5FunctionName
 * value passed in.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5ExecutionVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5FunctionName;

public class JUnit5Matcher extends AbstractMatcher
{
	@Override
	public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className)
	{
		if ("executionStarted".equals(methodName) && "(Lorg/junit/platform/engine/TestDescriptor;)V".equals(descriptor)) {
			// The enum constant carries the same name as the matched method, so adding a callback
			// means a new branch with its own descriptor and constant.
			return new JUnit5ExecutionVisitor(access, methodName, descriptor, methodVisitor, JUnit5FunctionName.executionStarted);
		}
		if ("executionSkipped".equals(methodName) && "(Lorg/junit/platform/engine/TestDescriptor;Ljava/lang/String;)V".equals(descriptor)) {
			return new JUnit5ExecutionVisitor(access, methodName, descriptor, methodVisitor, JUnit5FunctionName.executionSkipped);
		}
		if ("executionFinished".equals(methodName) && "(Lorg/junit/platform/engine/TestDescriptor;Lorg/junit/platform/engine/TestExecutionResult;)V".equals(descriptor)) {
			return new JUnit5ExecutionVisitor(access, methodName, descriptor, methodVisitor, JUnit5FunctionName.executionFinished);
		}
		return null;
	}
}
