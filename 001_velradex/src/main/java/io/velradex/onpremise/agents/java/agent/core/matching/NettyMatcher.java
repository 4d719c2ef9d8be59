/*
 * Matches the method named readHeaders that takes a ByteBuf and returns HttpObjectDecoder$State,
 * whatever its access, signature or exceptions, and wraps it in a NettyMethodVisitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.NettyMethodVisitor;

public class NettyMatcher extends MethodMatcher {
	
	private static final String METHOD_NAME = "readHeaders";
	
	private static final String DESCRIPTOR = "(Lio/netty/buffer/ByteBuf;)Lio/netty/handler/codec/http/HttpObjectDecoder$State;";
	
	public NettyMatcher() {
		super(METHOD_NAME, DESCRIPTOR);
	}

	
	/**
	 * Reached only after the inherited isMatch accepts the method.
	 */
	protected MethodVisitor createConcreteVisitor(int access, String name,
			String descriptor, MethodVisitor mv, String className) 
	{
		return new NettyMethodVisitor(access, name, descriptor, mv);
	}

}
