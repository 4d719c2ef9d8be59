/*
 * Weaves code at the start of each method it is given that builds a RabbitMQBasicPublishRequest
 * from local slots 1, 2 and 5 and passes it to ColoringHelper.setOutgoingColor. Before the request
 * is built, the value in slot 5 goes through RabbitBasicPublishHelper.getOrCreateBasicProperties
 * and the result replaces slot 5, so the method's own code later reads the returned object rather
 * than the original. The type used for slot 5 comes from the fifth argument in the method
 * descriptor. Failures while emitting are logged and recorded instead of thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

public class RabbitMQSendMethodVisitor extends AdviceAdapter
{
    public RabbitMQSendMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
    {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try
        {
            // Create Outgoing request wrapper and fill it with data
            mv.visitTypeInsn(Opcodes.NEW, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/RabbitMQBasicPublishRequest");       // [request]
            // The copy is what the constructor consumes; the reference below it is left for
            // setOutgoingColor.
            mv.visitInsn(Opcodes.DUP);                                                                                          // [request][request]
            mv.visitVarInsn(Opcodes.ALOAD, 1);                                                                                  // [request][request][exchange]
            mv.visitVarInsn(Opcodes.ALOAD, 2);                                                                                  // [request][request][exchange][routingKey]
            mv.visitVarInsn(Opcodes.ALOAD, 5);                                                                                  // [request][request][exchange][routingKey][props]
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/RabbitBasicPublishHelper", "getOrCreateBasicProperties", "(Ljava/lang/Object;)Ljava/lang/Object;", false);   // [request][request][exchange][routingKey][props-or-builder]
            // Write the helper's result back to the properties parameter so the publish itself sends it.
            mv.visitInsn(Opcodes.DUP);                                                                                          // [request][request][exchange][routingKey][props][props]
            // Index 4 is the fifth parameter; in an instance method, with slot 0 holding this and
            // four single-slot parameters before it, that parameter lives in slot 5, and a long or
            // double among the first four would take two slots and break the match. The cast
            // restores the declared type that later loads of slot 5 rely on, and throws
            // ClassCastException at run time if the helper returns something else.
            mv.visitTypeInsn(Opcodes.CHECKCAST, Type.getArgumentTypes(methodDesc)[4].getInternalName());                        // [request][request][exchange][routingKey][props][props]
            mv.visitVarInsn(Opcodes.ASTORE, 5);                                                                                 // [request][request][exchange][routingKey][props]
            // Consumes the duplicate, exchange, routing key and the replaced properties,
            // initialising the object whose other reference is still on the stack.
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "io/velradex/onpremise/agents/java/agent/core/coloring/outgoing/RabbitMQBasicPublishRequest", "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)V", false); // [request]
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "io/velradex/onpremise/agents/java/agent/core/coloring/ColoringHelper", "setOutgoingColor", "(Lio/velradex/onpremise/agents/java/agent/core/coloring/IOutgoingRequest;)V", false);         // []
        }
        catch (Exception e)
        {
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("RabbitMQSendMethodVisitor");
                log.error("Failed trying to instrument. Error:", e); //NOSONAR
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
            catch (Exception e2)
            {
                ErrorsManager.getInstance().setLastErrorAsString(e2); // An exception inside the agent should never crash the client application.
            }
        }
    }
}
