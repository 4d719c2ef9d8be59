/*
 * Chooses a visitor for RabbitMQ publish and delivery: basicPublish with the full descriptor gets
 * a RabbitMQSendMethodVisitor and handleDelivery with its descriptor gets a
 * RabbitMQReceiveMethodVisitor, each wrapping mv, and anything else returns null. The class name
 * is ignored, so the same matcher serves both classes it is registered for in ColoredClasses.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.RabbitMQReceiveMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.RabbitMQSendMethodVisitor;

public class RabbitMQMatcher extends MatchMethodVisitorCreator
{

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions,
            MethodVisitor mv, String className) {

        // Only the basicPublish overload taking exchange, routing key, two booleans, properties
        // and body bytes matches; shorter overloads are skipped.
        String BasicPublish_descriptor = "(Ljava/lang/String;Ljava/lang/String;ZZLcom/rabbitmq/client/AMQP$BasicProperties;[B)V";
        String HandleDelivery_descriptor = "(Lcom/rabbitmq/client/Consumer;Ljava/lang/String;Lcom/rabbitmq/client/Envelope;Lcom/rabbitmq/client/AMQP$BasicProperties;[B)V";

        if ("basicPublish".equals(methodName) && BasicPublish_descriptor.equals(descriptor)){
            return new RabbitMQSendMethodVisitor(access, methodName, descriptor, mv);
        }

        else if ("handleDelivery".equals(methodName) && HandleDelivery_descriptor.equals(descriptor)){
            return new RabbitMQReceiveMethodVisitor(access, methodName, descriptor, mv);
        }

        return null;

    }
}
