/*
 * Chooses ASM visitors for the SQS client class. A method matches only when both its exact name
 * and its full descriptor match; the chosen visitor receives mv so that it can forward to the rest
 * of the chain. Any other method yields null, including an overload of sendMessage or
 * receiveMessage with a different descriptor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.AmazonSQSReceiveMessageMethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.AmazonSQSSendMessageMethodVisitor;

public class AmazonSQSMatcher extends AbstractMatcher {


    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
        // The descriptor pins the single-argument request form; a sendMessage overload taking a
        // queue URL and body string has another descriptor and is not matched.
        if ("sendMessage".equals(methodName) && "(Lcom/amazonaws/services/sqs/model/SendMessageRequest;)Lcom/amazonaws/services/sqs/model/SendMessageResult;".equals(descriptor)) {
            return new AmazonSQSSendMessageMethodVisitor(access, methodName, descriptor, mv);
        } else if ("receiveMessage".equals(methodName) && "(Lcom/amazonaws/services/sqs/model/ReceiveMessageRequest;)Lcom/amazonaws/services/sqs/model/ReceiveMessageResult;".equals(descriptor)) {
            return new AmazonSQSReceiveMessageMethodVisitor(access, methodName, descriptor, mv);
        }
        // Null means this method gets no added visitor.
        return null;
    }
}
