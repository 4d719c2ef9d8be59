/*
 * Matches only an execute(String, Map) method returning a remote Response and hands it to
 * ExecuteMethodVisitor.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.ExecuteMethodVisitor;

public class SeleniumMatcher extends AbstractMatcher
{
	@Override
	public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className)
	{
		// The generic signature is required too, so a Map declared with another type argument, or
		// a null signature, is rejected.
		if ("execute".equals(methodName) && "(Ljava/lang/String;Ljava/util/Map;)Lorg/openqa/selenium/remote/Response;".equals(descriptor) && "(Ljava/lang/String;Ljava/util/Map<Ljava/lang/String;*>;)Lorg/openqa/selenium/remote/Response;".equals(signature)) {
			return new ExecuteMethodVisitor(access, methodName, descriptor, methodVisitor);
		}
		return null;
	}

}
