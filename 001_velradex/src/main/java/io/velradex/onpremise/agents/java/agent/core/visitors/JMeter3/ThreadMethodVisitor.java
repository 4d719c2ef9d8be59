/*
 * Weaves a call to JMeterListener.notifyTestSample, passing the value in local slot 3, just before
 * the method leaves. AdviceAdapter calls onMethodExit before each return instruction and each
 * athrow instruction in the body, so every such exit point reports the sample.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JMeter3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

/**
 * Reports a test sample to the JMeter listener on method exit.
 */
public class ThreadMethodVisitor extends AdviceAdapter
{
    private String methodName;

    public ThreadMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
    {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
        this.methodName = name;
    }

    @Override
    protected void onMethodExit(int opcode)
    {
        super.onMethodExit(opcode);
        try
        {
            // Slot 3 must hold a reference at every exit point or the class fails verification; a
            // return value already on the stack stays below it untouched, because the call
            // consumes exactly the one pushed reference.
            mv.visitVarInsn(ALOAD, 3);                        // [] -> [testClassObj]
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/agent/integrations/jmeter/JMeterListener", "notifyTestSample", "(Ljava/lang/Object;)V", false);         // [] -> []
        }
        catch (Exception e)
        {
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("ThreadMethodVisitor");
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
