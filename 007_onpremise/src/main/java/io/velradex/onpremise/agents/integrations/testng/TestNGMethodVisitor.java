package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkMultiMethodVisior;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;

/**
 * Hands each new instance of the agent's TestNG listener to the weaving helper, which gives it
 * the agent connector: the call is woven before the constructor returns, once 'this' is built.
 */
public class TestNGMethodVisitor extends TestFrameworkMultiMethodVisior<TestNGCase> {

    public TestNGMethodVisitor(int access, String name, String desc, MethodVisitor mv, String internalClassName,
                               InstrumentMapping<TestNGCase> instrumentMapping) {
        super(access, name, desc, mv, internalClassName, instrumentMapping);
    }

    @Override
    protected void onMethodExit(int opcode) {
        // An exit by throw means the constructor failed, so the unfinished instance is not handed
        // to the weaver.
        if (opcode == ATHROW) {
            return;
        }
        tryModifyMethod(TestNGCase.ctor, new InstrumentProcedure() {
            @Override
            public void execute(InstrumentMapping.MethodKey weavingMethodKey) {
                // Local 0 holds 'this' in a constructor, so the new listener instance is the value
                // passed.
                loadLocalVarAndCallWeaverStatic(0, weavingMethodKey);
            }
        }, ON_METHOD_EXIT_SCOPE);
    }
}
