package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ApacheHttpClientMethodVisitor;

/**
 * Matches doExecute(HttpHost, HttpRequest, HttpContext) of Apache HttpClient 4, whose second
 * parameter is the outgoing request that gets the test id header. The names are written with
 * hashtags so the agent's own relocation of org.apache.http leaves the customer's names alone.
 */
public class ApacheAbstractHttpClientMatcher extends MethodMatcher
{
    private static final String METHOD_NAME = "doExecute";
    /**
     * The descriptor includes the return type. Only a doExecute with exactly these three
     * parameters and a CloseableHttpResponse result matches.
     */
    private static final String DESCRIPTOR = "(L" + ClassNameConverter.hashtagToBinaryName("org#apache#http#HttpHost") + ";L"
            + ClassNameConverter.hashtagToBinaryName("org#apache#http#HttpRequest") + ";L"
            + ClassNameConverter.hashtagToBinaryName("org#apache#http#protocol#HttpContext") + ";)L"
            + ClassNameConverter.hashtagToBinaryName("org#apache#http#client#methods#CloseableHttpResponse") + ";";

    public ApacheAbstractHttpClientMatcher() {
        super(METHOD_NAME, DESCRIPTOR);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String name, String descriptor, MethodVisitor mv, String className) {
        // The visitor gets the matched method's access, name and descriptor.
        return new ApacheHttpClientMethodVisitor(access, name, descriptor, mv);
    }
}
