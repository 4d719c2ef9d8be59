/*
 * Rewrites the bytecode of a matched Cucumber method so it calls a static weaving method on entry
 * or on exit. On entry only the startTest_V1 case is tried, and it can add an early return. On
 * exit the method's mapping is looked up by class, name and descriptor, and its case decides which
 * values are pushed before the weaving call. Each helper pushes locals onto the operand stack and
 * then leaves the call itself to generateCallToWeaverStatic, so the pushed values must match the
 * weaving descriptor. Every matched exit also marks the Cucumber monitor as running.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkMultiMethodVisior;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;

public class CucumberMethodVisitor extends TestFrameworkMultiMethodVisior<CucumberCase> {

    private static Logger LOG = LogFactory.getLogger(CucumberMethodVisitor.class);

    public CucumberMethodVisitor(int access, String name, String desc, MethodVisitor mv, String internalClassName,
                                 InstrumentMapping<CucumberCase> instrumentMapping) {
        super(access, name, desc, mv, internalClassName, instrumentMapping);
    }

    @Override
    protected void onMethodEnter() {
        // Entry is only instrumented for startTest_V1; every other case is handled on exit.
        tryModifyMethod(CucumberCase.startTest_V1, new InstrumentProcedure() {
            @Override
            public void execute(InstrumentMapping.MethodKey weavingMethodKey) {
                instrumentStartScenario(weavingMethodKey);
            }
        }, "onMethodEnter");
    }

    @Override
    protected void onMethodExit(int opcode) {
        LOG.info("Visiting onMethodExit - '{}.{}, desc:'{}''", getVisitedClassName(), getMethodName(), methodDesc);

        super.onMethodExit(opcode);
        try {

            InstrumentMapping.MethodMapping<CucumberCase> methodMapping = getInstrumentMapping()
                    .getMethodMapping(getInternalClassName(), getMethodName(), methodDesc);
            if (methodMapping != null) {

                // startTest_V1 and endTest_V1 both reach default, which retries with the
                // endTest_V1 case.
                switch ( methodMapping.getInstrumentationCase()) {
                    case ctor: instrumentCtor(methodMapping.getWeavingMethodKey());
                        break;
                    case skipTest_V23: instrumentFilter_V234(methodMapping.getWeavingMethodKey(), opcode);
                        break;
                    case skipTest_V4: instrumentFilter_V234(methodMapping.getWeavingMethodKey(), opcode);
                        break;
                    case skipTest_V5: instrumentFilter_V234(methodMapping.getWeavingMethodKey(), opcode);
                        break;
                    // On a normal return the SkipResult is on the stack; under ATHROW the stack
                    // holds the exception, so no call is woven.
                    case shouldBeSkipped: if (opcode != ATHROW) { instrumentShouldBeSkipped(methodMapping.getWeavingMethodKey()); }
                        break;
                    default: tryModifyEndScenarioRun(methodMapping.getWeavingMethodKey());
                        break;
                }

                // This runs after any matched mapping, whatever its case and whether or not a call
                // was woven.
                CucumberMonitor.INSTANCE.setCucumberRunning();
            }
        } catch (Exception e) {
            // A failure while instrumenting is reported instead of escaping from the visitor.
            reportException(e);
        }
    }

    private void instrumentStartScenario(InstrumentMapping.MethodKey weavingMethodKey) {
        mv.visitVarInsn(ALOAD, 0 );
        generateCallToWeaverStatic(weavingMethodKey);

        // A true result from the weaver returns from the method before the scenario runs
        Label proceed = new Label();
        mv.visitJumpInsn(IFEQ, proceed);
        // A plain RETURN is valid here because the targeted run method returns void.
        mv.visitInsn(RETURN);
        mv.visitLabel(proceed);

    }

    private void tryModifyEndScenarioRun(InstrumentMapping.MethodKey weavingMethodKey) {
        tryModifyMethod(CucumberCase.endTest_V1, new InstrumentProcedure() {
            @Override
            public void execute(InstrumentMapping.MethodKey weavingMethodKey) {
                instrumentEndScenario(weavingMethodKey);
            }
        }, "onMethodExit");
    }

    private void instrumentEndScenario(InstrumentMapping.MethodKey weavingMethodKey)
    {
        // The run descriptor takes Formatter, Reporter and Runtime, so slot 0 is this and slot 3
        // is the Runtime, which matches the two Object parameters of notifyScenarioEnd_V1.
        mv.visitVarInsn(ALOAD, 0 );
        mv.visitVarInsn(ALOAD, 3 );
        generateCallToWeaverStatic(weavingMethodKey);
    }

    private void instrumentCtor(InstrumentMapping.MethodKey weavingMethodKey)
    {
        // At constructor exit the object is fully initialized, so this can be passed as the single
        // Object of the (Object)V weaving method, which leaves the stack as it was.
        mv.visitVarInsn(ALOAD, 0 );
        generateCallToWeaverStatic(weavingMethodKey);
    }

    private void instrumentFilter_V234(InstrumentMapping.MethodKey weavingMethodKey, int opcode)
    {
        // At a normal return the filter's boolean is already on the stack; slot 1 adds the pickle
        // argument, which matches (boolean, Object) returning boolean, so the weaver's answer
        // becomes the returned value.
        mv.visitVarInsn(ALOAD, 1 );
        generateCallToWeaverStatic(weavingMethodKey);
    }

    private void instrumentShouldBeSkipped(InstrumentMapping.MethodKey weavingMethodKey)
    {
        mv.visitVarInsn(ALOAD, 0 );
        generateCallToWeaverStatic(weavingMethodKey);
        // The weaving method returns Object, so the cast restores the declared SkipResult return
        // type before the method's own return.
        mv.visitTypeInsn(CHECKCAST, CucumberVisitorCreator.SHOULD_BE_SKIPPED_RETURNED_TYPE_DESC_V56);
    }
}
