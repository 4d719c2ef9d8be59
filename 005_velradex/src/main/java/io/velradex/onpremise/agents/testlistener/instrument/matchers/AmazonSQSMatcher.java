/*
 * Picks an ASM method visitor for Amazon SQS client calls: a sendMessage or receiveMessage method
 * whose descriptor takes the matching request type and returns the matching result type gets its
 * own visitor wrapping mv, and any other method yields null. The class name is not checked, so
 * which class is covered depends on where the matcher is registered, such as the AmazonSQSClient
 * key in ColoredClasses.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.AmazonSQSReceiveMessageMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.AmazonSQSSendMessageMethodVisitor;

public class AmazonSQSMatcher extends MatchMethodVisitorCreator
{

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions,
            MethodVisitor mv, String className) {

        String SendMessageRequest_descriptor = "(Lcom/amazonaws/services/sqs/model/SendMessageRequest;)Lcom/amazonaws/services/sqs/model/SendMessageResult;";
        String ReceiveMessageRequest_descriptor = "(Lcom/amazonaws/services/sqs/model/ReceiveMessageRequest;)Lcom/amazonaws/services/sqs/model/ReceiveMessageResult;";
        // Name and full descriptor must both match, so a sendMessage overload with other
        // parameters is left alone.
        if ("sendMessage".equals(methodName) && SendMessageRequest_descriptor.equals(descriptor)){
            return new AmazonSQSSendMessageMethodVisitor(access, methodName, descriptor, mv);
        }
        else if ("receiveMessage".equals(methodName) && ReceiveMessageRequest_descriptor.equals(descriptor)){
            return new AmazonSQSReceiveMessageMethodVisitor(access, methodName, descriptor, mv);
        }

        return null;
    }
}
