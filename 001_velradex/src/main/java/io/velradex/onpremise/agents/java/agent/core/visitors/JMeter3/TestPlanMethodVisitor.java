/*
 * Weaves a no-argument call to JMeterListener at the start of methods named testStarted or
 * testEnded: notifyExecutionStarted for the first, notifyExecutionEnded for the second. The method
 * name captured in the constructor is the only thing that picks the call, so any other method
 * passed to this visitor is left unchanged. Errors raised while emitting are logged and recorded,
 * not rethrown.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JMeter3;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;

/**
 * This class intercepts the JMeter TestPlan class to report execution start
 * and end events.
 */
public class TestPlanMethodVisitor extends AdviceAdapter
{
    private String methodName;

    public TestPlanMethodVisitor(int access, String name, String desc, MethodVisitor methodVisitor)
    {
        super(Opcodes.ASM5, methodVisitor, access, name, desc);
        // Kept so onMethodEnter can choose which notification to emit; the match is exact and
        // case-sensitive.
        this.methodName = name;
    }

    @Override
    protected void onMethodEnter()
    {
        super.onMethodEnter();
        try
        {
            // stack -> []
            if ("testStarted".equals(methodName))
            {
                // Takes no arguments and returns void, so the stack is left as the method body
                // expects it.
                mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/agent/integrations/jmeter/JMeterListener", "notifyExecutionStarted", "()V", false);         // [] -> []
            }
            else if ("testEnded".equals(methodName))
            {
                mv.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/agent/integrations/jmeter/JMeterListener", "notifyExecutionEnded", "()V", false);         // [] -> []
            }
        }
        catch (Exception e)
        {
            // This catch covers only failures while generating bytecode; an exception thrown by
            // the woven call at run time reaches the instrumented method instead.
            ErrorsManager.getInstance().setLastErrorAsString(e);
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("TestPlanMethodVisitor");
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
