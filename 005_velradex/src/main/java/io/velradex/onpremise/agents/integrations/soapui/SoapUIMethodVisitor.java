package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.integrations.core.TestFrameworkMultiMethodVisior;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;

/**
 * injects calls to the SoapUI weaving helper into the instrumented SoapUI methods.
 *
 */
public class SoapUIMethodVisitor extends TestFrameworkMultiMethodVisior<SoapUICase> {

    public SoapUIMethodVisitor(int access, String name, String desc,
                               MethodVisitor mv, String internalClassName,
                               InstrumentMapping<SoapUICase> instrumentMapping) {
        super(access, name, desc, mv, internalClassName, instrumentMapping);
    }

    @Override
    protected void onMethodEnter() {

        // Both cases are tried on every entry; tryModifyMethod acts only when the mapping holds
        // that case for this method, so at most the matching one injects code.
        tryModifyMethod(SoapUICase.TEST_CASE_START, new InstrumentProcedure() {

            @Override
            public void execute(InstrumentMapping.MethodKey methodKey) {
                instrumentTestStart(methodKey);
            }
        }, "onMethodEnter");

        tryModifyMethod(SoapUICase.TEST_CASE_SKIP, new InstrumentProcedure() {

            @Override
            public void execute(InstrumentMapping.MethodKey methodKey) {
                instrumentTestSkip(methodKey);
            }
        }, "onMethodEnter");

    }

    @Override
    protected void onMethodExit(final int opcode) {
        // Runs before every return or throw exit the visitor sees, so the end callback fires on
        // each exit path, not just the last return.
        tryModifyMethod(SoapUICase.TEST_CASE_END, new InstrumentProcedure() {

            @Override
            public void execute(InstrumentMapping.MethodKey methodKey) {
                instrumentTestEnd(methodKey);
            }
        }, "onMethodExit");

    }

    private void instrumentTestStart(InstrumentMapping.MethodKey methodKey) {

        // The pushed values must match the target descriptor in count, order and type; slot 1 is
        // the first argument of the instance method runTestCase, a WsdlTestCase.
        mv.visitVarInsn(Opcodes.ALOAD, 1);  // load the test case argument on stack, so it would be passed.

        generateCallToWeaverStatic(methodKey);
    }

    private void instrumentTestEnd(InstrumentMapping.MethodKey methodKey) {

        mv.visitVarInsn(Opcodes.ALOAD, 1);  // load the test case argument on stack, so it would be passed.
        // Slot 4 is relied on to hold the TestCaseRunner at exit; if runTestCase's locals change,
        // this pushes the wrong value and the bytecode may fail verification.
        mv.visitVarInsn(Opcodes.ALOAD, 4);  // load local slot 4 (the test case runner) on stack, so it would be passed.

        generateCallToWeaverStatic(methodKey);
    }

    private void instrumentTestSkip(InstrumentMapping.MethodKey methodKey) {

        // isDisabled takes no arguments, so the test case is the receiver in slot 0.
        mv.visitVarInsn(Opcodes.ALOAD, 0);  // load 'this' (the test case) on stack, so it would be passed.

        generateCallToWeaverStatic(methodKey);
    }
}
