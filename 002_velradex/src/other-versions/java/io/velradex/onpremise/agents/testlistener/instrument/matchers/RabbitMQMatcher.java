/*
 * Routes RabbitMQ publishing and delivery to send and receive visitors: basicPublish with the
 * exchange, routing key, two flags, properties and body descriptor, and handleDelivery with
 * consumer, tag, envelope, properties and body. className is ignored, so one class serves both the
 * ChannelN and ConsumerDispatcher entries.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.RabbitMQReceiveMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.RabbitMQSendMethodVisitor;

public class RabbitMQMatcher extends AbstractMatcher {

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className) {
        if ("basicPublish".equals(methodName) && "(Ljava/lang/String;Ljava/lang/String;ZZLcom/rabbitmq/client/AMQP$BasicProperties;[B)V".equals(descriptor)) {
            return new RabbitMQSendMethodVisitor(access, methodName, descriptor, methodVisitor);
        }

        // A different overload of either name does not match.
        if ("handleDelivery".equals(methodName) && "(Lcom/rabbitmq/client/Consumer;Ljava/lang/String;Lcom/rabbitmq/client/Envelope;Lcom/rabbitmq/client/AMQP$BasicProperties;[B)V".equals(descriptor)) {
            return new RabbitMQReceiveMethodVisitor(access, methodName, descriptor, methodVisitor);
        }

        return null;
    }
}
