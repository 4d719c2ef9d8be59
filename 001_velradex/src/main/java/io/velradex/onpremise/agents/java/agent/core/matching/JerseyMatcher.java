/*
 * Targets process taking a ContainerRequest and returning void. Only the name and descriptor go to
 * MethodMatcher, with no signature or exceptions, and createConcreteVisitor wraps mv in a
 * JeresyMethodVisitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JeresyMethodVisitor;

public class JerseyMatcher extends MethodMatcher {

	private static final String METHOD_NAME = "process";
	private static final String DESCRIPTOR = "(Lorg/glassfish/jersey/server/ContainerRequest;)V";

	public JerseyMatcher() {
		super(METHOD_NAME, DESCRIPTOR);
	}

	@Override
	protected MethodVisitor createConcreteVisitor(int acc, String mname, String desc, MethodVisitor mv, String className) {
		return new JeresyMethodVisitor(acc , mname, desc, mv);
	}


}
