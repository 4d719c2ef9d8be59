/*
 * Selects methods named doExecute with the HttpHost, HttpRequest, HttpContext descriptor returning
 * CloseableHttpResponse, and wraps each match's visitor in an ApacheHttpClientMethodVisitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.ApacheHttpClientMethodVisitor;

/**
 * Instruments doExecute(HttpHost, HttpRequest, HttpContext) of Apache HttpClient 4's InternalHttpClient and
 * MinimalHttpClient, where every request of those clients passes.
 */
public class ApacheCloseableHttpClientMatcher extends MethodMatcher {

	private static final String METHOD_NAME = "doExecute";
	/**
	 * The name and descriptor are identical to those in ApacheAbstractHttpClientMatcher, so the
	 * two matchers pick the same method signature and produce the same visitor.
	 */
	private static final String DESCRIPTOR = "(Lorg/apache/http/HttpHost;Lorg/apache/http/HttpRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/client/methods/CloseableHttpResponse;";

	public ApacheCloseableHttpClientMatcher() {
		super(METHOD_NAME, DESCRIPTOR);
	}

	@Override
	protected MethodVisitor createConcreteVisitor(int acc, String mname, String desc, MethodVisitor mv, String className) {
		return new ApacheHttpClientMethodVisitor(acc, mname, desc, mv);
	}
}
