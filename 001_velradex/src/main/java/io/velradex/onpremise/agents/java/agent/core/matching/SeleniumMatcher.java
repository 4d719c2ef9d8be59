/*
 * Prints each visited method's details to standard output. Only the execute method whose
 * descriptor and generic signature both match is wrapped: it takes a String and a Map with String
 * keys and returns a Response.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.TestNG.TestNGMethodVisitor;

public class SeleniumMatcher extends AbstractMatcher {
  
  @Override
  public MethodVisitor createMethodVisitor(int access, String methodName, 
	    String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
	 
	  System.out.println("access: "+access);
	  System.out.println("methodName: "+methodName);
	  System.out.println("descriptor: "+descriptor);
	  System.out.println("signature: "+signature);
	  System.out.println("exceptions: "+exceptions);
	  
	  // Descriptor and signature must both match. A method with no generic signature data arrives
	  // with a null signature and is not matched.
	  if ("execute".equals(methodName) && 
		  "(Ljava/lang/String;Ljava/util/Map;)Lorg/openqa/selenium/remote/Response;".equals(descriptor)
		  && "(Ljava/lang/String;Ljava/util/Map<Ljava/lang/String;*>;)Lorg/openqa/selenium/remote/Response;".equals(signature)
		  )
	  {
	      System.out.println("********* YESSSSSS ***************: ");
	      return new TestNGMethodVisitor(access, methodName, descriptor, mv);
	      
	    }

	    return null;
  }

}
