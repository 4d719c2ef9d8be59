/*
 * Wraps the method named exit in an ExitMethodVisitor when its descriptor is one of three accepted
 * parameter lists. Access, generic signature and exceptions are not checked.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.Surefire.ExitMethodVisitor;

import java.util.Arrays;
import java.util.List;

public class SurefireMatcher extends AbstractMatcher {

  
  /**
   * Three accepted shapes of the same method: an int, Shutdown, CommandReader and boolean; an int,
   * Shutdown and MasterProcessReader; and a bare int.
   */
  private final String DESCRIPTOR_FOR_VERSION_2_19_1 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/CommandReader;Z)V";
  private final String DESCRIPTOR_FOR_VERSION_2_19 = "(ILorg/apache/maven/surefire/booter/Shutdown;Lorg/apache/maven/surefire/booter/MasterProcessReader;)V";
  private final String DESCRIPTOR_FOR_VERSION_2_13 = "(I)V";
  
  
  
  // Descriptors of the "exit" method accepted for weaving
  private final List<String> supportedDescriptors = Arrays.asList(DESCRIPTOR_FOR_VERSION_2_13,
                                                                  DESCRIPTOR_FOR_VERSION_2_19,
                                                                  DESCRIPTOR_FOR_VERSION_2_19_1);
  
  

  @Override
  public MethodVisitor createMethodVisitor(int access, String methodName, 
	    String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
	    
	    // contains compares the descriptor string against each of the three entries. An exit
	    // method with any other descriptor gets null.
	    if ("exit".equals(methodName) && 
	    		supportedDescriptors.contains(descriptor)) {    	
	    	return new ExitMethodVisitor(access, methodName, descriptor, mv);
	    }

	    return null;
	  
  }

}
