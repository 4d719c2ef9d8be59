/*
 * Selects methods named doExecute whose descriptor takes HttpHost, HttpRequest and HttpContext and
 * returns CloseableHttpResponse. It wraps each matched method's visitor in an
 * ApacheHttpClientMethodVisitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.ApacheHttpClientMethodVisitor;

/**
 * Instruments Apache HttpClient 4's AbstractHttpClient.doExecute(HttpHost, HttpRequest, HttpContext), where
 * every request of that client passes.
 */
public class ApacheAbstractHttpClientMatcher extends MethodMatcher {

	private static final String METHOD_NAME = "doExecute";
	private static final String DESCRIPTOR = "(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;";

	public ApacheAbstractHttpClientMatcher() {
		super(METHOD_NAME, DESCRIPTOR);
	}

	/**
	 * Access flags, name, descriptor and the next visitor are passed on; the class name is not
	 * used.
	 */
	@Override
	protected MethodVisitor createConcreteVisitor(int acc, String mname, String desc, MethodVisitor mv, String className) {
		return new ApacheHttpClientMethodVisitor(acc, mname, desc, mv);
	}
}
