/*
 * Wraps only runInvokedMethodListeners, taking InvokedMethodListenerMethod, IInvokedMethod and
 * ITestResult, in a TestNGMethodVisitor. Every other method gets null.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.TestNG.TestNGMethodVisitor;

public class TestNGMatcher extends AbstractMatcher {
  
  @Override
  public MethodVisitor createMethodVisitor(int access, String methodName, 
	    String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
	 
	  // Name and full descriptor must both match, so an overload that differs in any parameter
	  // type is skipped.
	  if ("runInvokedMethodListeners".equals(methodName) && 
		  "(Lorg/testng/internal/invokers/InvokedMethodListenerMethod;Lorg/testng/IInvokedMethod;Lorg/testng/ITestResult;)V".equals(descriptor)) 
	  {
	      return new TestNGMethodVisitor(access, methodName, descriptor, mv);
	      
	    }

	    return null;
  }

}
