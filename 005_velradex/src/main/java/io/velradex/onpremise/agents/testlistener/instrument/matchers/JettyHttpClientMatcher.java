/*
 * Matches the send method that takes an HttpRequest and a list of response listeners, and wraps it
 * in a JettyHttpClientMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.JettyHttpClientMethodVisitor;

public class JettyHttpClientMatcher extends MethodMatcher
{
    private static final String METHOD_NAME = "send";
    private static final String DESCRIPTOR = "(Lorg/eclipse/jetty/client/HttpRequest;Ljava/util/List;)V";
    /**
     * Passed as the signature, so a send method must carry this exact generic signature as well as
     * the erased descriptor; one with a null signature fails the check.
     */
    private static final String SIGNATURE = "(Lorg/eclipse/jetty/client/HttpRequest;Ljava/util/List<Lorg/eclipse/jetty/client/api/Response$ResponseListener;>;)V";

    public JettyHttpClientMatcher() {
        super(METHOD_NAME, DESCRIPTOR, SIGNATURE);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String name, String descriptor, MethodVisitor mv, String className) {
        return new JettyHttpClientMethodVisitor(access, name, descriptor, mv);
    }
}
