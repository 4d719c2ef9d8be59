/*
 * Matches readHeaders taking a ByteBuf and returning HttpObjectDecoder$State, by name and
 * descriptor only, and wraps it in a NettyMethodVisitor; ColoredClasses registers it for
 * HttpObjectDecoder.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.NettyMethodVisitor;

public class NettyMatcher extends MethodMatcher{

    private static final String METHOD_NAME = "readHeaders";
    private static final String DESCRIPTOR = "(Lio/netty/buffer/ByteBuf;)Lio/netty/handler/codec/http/HttpObjectDecoder$State;";

    public NettyMatcher() {
        super(METHOD_NAME, DESCRIPTOR);
    }

    @Override
    protected MethodVisitor createConcreteVisitor(int access, String name, String descriptor, MethodVisitor mv, String className) {
        return new NettyMethodVisitor(access, name, descriptor, mv);
    }
}
