/*
 * Targets openConnection taking no arguments, returning URLConnection and declaring IOException.
 * The three criteria go to the MethodMatcher constructor, and createConcreteVisitor wraps mv in a
 * URLConnectionMethodVisitor without checking them again.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.URLConnectionMethodVisitor;

public class JavaNetUrlMatcher extends MethodMatcher {

	private static final String METHOD_NAME = "openConnection";
	private static final String DESCRIPTOR = "()Ljava/net/URLConnection;";
	/**
	 * Declared exceptions use the slash-separated internal class name form.
	 */
	private static final String[] EXCEPTIONS = new String[] {"java/io/IOException" };

	public JavaNetUrlMatcher() {
		super(METHOD_NAME, DESCRIPTOR, EXCEPTIONS);
	}

	@Override
	protected MethodVisitor createConcreteVisitor(int acc, String mname, String desc, MethodVisitor mv, String className) {
		return new URLConnectionMethodVisitor(acc , mname, desc, mv);
	}


}
