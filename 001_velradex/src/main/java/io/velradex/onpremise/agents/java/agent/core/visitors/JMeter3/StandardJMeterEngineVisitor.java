/*
 * Weaves a call into the start of each method it is given that passes the value in local slot 1 to
 * JMeterListener.notifyTestStarted. AdviceAdapter calls onMethodEnter once per method, after the
 * super or this call when the method is a constructor. Any error while emitting is recorded rather
 * than thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JMeter3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

/**
 * Reports a test start to the JMeter listener on method entry.
 */
public class StandardJMeterEngineVisitor extends AdviceAdapter
{
    private String methodName;

    /**
     * ASM5 is the API level; access, name and desc let AdviceAdapter find where the method body
     * starts.
     */
    public StandardJMeterEngineVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
    {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
        this.methodName = name;
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try
        {
            // stack -> []
            mv.visitVarInsn(ALOAD, 1);                        // [] -> [testClassObj]
            // Stack-neutral: the load pushes one reference and the void call pops it, so the
            // original code starts with the stack it expects.
            mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/agent/integrations/jmeter/JMeterListener", "notifyTestStarted", "(Ljava/lang/Object;)V", false);         // [] -> []
        }
        catch (Exception e)
        {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("ContextServiceMethodVisitor");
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
