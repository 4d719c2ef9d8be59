/*
 * Matches processRequest, which takes HttpServletRequest and HttpServletResponse and returns void,
 * and wraps it in a SpringFrameworkServletMethodVisitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.SpringFrameworkServletMethodVisitor;

public class SpringFrameworkMatcher extends MethodMatcher {
	
	private static final String METHOD_NAME = "processRequest";
	
	private static final String DESCRIPTOR = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

	/**
	 * Internal names in declaration order. MethodMatcher compares them as text, so a method
	 * declaring these two in the other order, or declaring none, is not matched.
	 */
	private static final String[] EXCEPTIONS = {"javax/servlet/ServletException", "java/io/IOException"};
	
	public SpringFrameworkMatcher() {
		super(METHOD_NAME, DESCRIPTOR, EXCEPTIONS);
	}

	
	protected MethodVisitor createConcreteVisitor(int access, String name,
			String descriptor, MethodVisitor mv, String className) 
	{
		return new SpringFrameworkServletMethodVisitor(access, name, descriptor, mv);
	}

}
