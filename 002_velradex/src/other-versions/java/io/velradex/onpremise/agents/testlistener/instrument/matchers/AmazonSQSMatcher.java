/*
 * Targets the SQS client's sendMessage and receiveMessage methods, each identified by name and a
 * descriptor that fixes both its request parameter and its result return type, and pairs them with
 * separate send and receive visitors; ColoredClasses registers this matcher for AmazonSQSClient
 * when queue coloring and SQS are both enabled.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.AmazonSQSReceiveMessageMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.AmazonSQSSendMessageMethodVisitor;

public class AmazonSQSMatcher extends AbstractMatcher
{
    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor, String className) {
        if("sendMessage".equals(methodName) && "(Lcom/amazonaws/services/sqs/model/SendMessageRequest;)Lcom/amazonaws/services/sqs/model/SendMessageResult;".equals(descriptor))
        {
            return new AmazonSQSSendMessageMethodVisitor(access, methodName, descriptor, methodVisitor);
        }

        if("receiveMessage".equals(methodName) && "(Lcom/amazonaws/services/sqs/model/ReceiveMessageRequest;)Lcom/amazonaws/services/sqs/model/ReceiveMessageResult;".equals(descriptor))
        {
            return new AmazonSQSReceiveMessageMethodVisitor(access, methodName, descriptor, methodVisitor);
        }

        // Every other method of the client, including other overloads of these names, yields null.
        return null;
    }
}
