/*
 * Chooses a visitor by exact method name and descriptor. basicPublish, taking two Strings, two
 * booleans, BasicProperties and a byte array, gets a send visitor. handleDelivery, with the
 * Consumer-first parameter list, gets a receive visitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.RabbitMQReceiveMethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.RabbitMQSendMethodVisitor;

public class RabbitMQMatcher extends AbstractMatcher {
  
  @Override
  public MethodVisitor createMethodVisitor(int access, String methodName, 
	    String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
	    
	  if ("basicPublish".equals(methodName) && 
		  "(Ljava/lang/String;Ljava/lang/String;ZZLcom/rabbitmq/client/AMQP$BasicProperties;[B)V".equals(descriptor)) {
		  
		  return new RabbitMQSendMethodVisitor(access, methodName, descriptor, mv);
	      
	    }
	    else if ("handleDelivery".equals(methodName) &&
	    		 "(Lcom/rabbitmq/client/Consumer;Ljava/lang/String;Lcom/rabbitmq/client/Envelope;Lcom/rabbitmq/client/AMQP$BasicProperties;[B)V".equals(descriptor)) {
	    	return new RabbitMQReceiveMethodVisitor(access, methodName, descriptor, mv);
	    }

	    // Any other method, including an overload with another descriptor, gets null, so the
	    // caller keeps the unmodified visitor.
	    return null;
	  
  }

}
