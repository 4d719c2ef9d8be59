/*
 * Targets send taking an HttpRequest and a list of response listeners. The name, descriptor and
 * generic signature go to MethodMatcher, and createConcreteVisitor wraps mv in a
 * JettyHttpClientMethodVisitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JettyHttpClientMethodVisitor;

public class JettyHttpClientMatcher extends MethodMatcher {

	private static final String METHOD_NAME = "send";
	private static final String DESCRIPTOR = "(Lorg/eclipse/jetty/client/HttpRequest;Ljava/util/List;)V";
	/**
	 * Unlike DESCRIPTOR, this generic signature records the list's element type, ResponseListener,
	 * as a nested class written with '$'.
	 */
	private static final String SIGNATURE = "(Lorg/eclipse/jetty/client/HttpRequest;Ljava/util/List<Lorg/eclipse/jetty/client/integrations/Response$ResponseListener;>;)V";

	public JettyHttpClientMatcher() {
		super(METHOD_NAME, DESCRIPTOR, SIGNATURE);
	}

	@Override
	protected MethodVisitor createConcreteVisitor(int acc, String mname, String desc, MethodVisitor mv, String className) {
		return new JettyHttpClientMethodVisitor(acc , mname, desc, mv);
	}


}
