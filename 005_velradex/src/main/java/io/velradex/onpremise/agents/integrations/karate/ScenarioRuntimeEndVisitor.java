/*
 * When ASM finishes visiting the Karate ScenarioRuntime class, this visitor appends three public
 * no-argument void methods: beforeRun, run and afterRun. Each one pushes this and calls the
 * matching slRenamed_ method on ScenarioRuntime and/or a KarateScenarioWeavingHelper singleton
 * method. After each method's bytecode is closed, InstrumentationMonitor records it under the
 * visited class name. If building any method fails, the error goes to AgentLifeCycle and is not
 * thrown.
 */
package io.velradex.onpremise.agents.integrations.karate;

import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ACC_PUBLIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.ALOAD;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.IFEQ;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKESTATIC;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKEVIRTUAL;
import static io.velradex.dependencies.org.objectweb.asm.Opcodes.RETURN;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.integrations.core.ClassVisitEndVisitor;
import io.velradex.onpremise.agents.integrations.core.InstrumentationMonitor;

/**
 * Adds beforeRun, run and afterRun to ScenarioRuntime. They call the renamed originals
 * slRenamed_beforeRun, slRenamed_run and slRenamed_afterRun together with
 * KarateScenarioWeavingHelper.beforeScenario, shouldExecuteScenario and afterScenario correspondingly.
 * <p>
 * run only calls slRenamed_run when shouldExecuteScenario returns true.
 *
 *
 * public void beforeRun() {
 *    slRenamed_beforeRun();
 *    KarateScenarioWeavingHelper.getInstance().beforeScenario(this);
 *    }
 *    <p>
 *    public void run() {
 *    if(KarateScenarioWeavingHelper.getInstance().shouldExecuteScenario(this)){
 *    slRenamed_run();
 *    }
 *    }
 *    <p>
 *    public void afterRun() {
 *    slRenamed_afterRun();
 *    KarateScenarioWeavingHelper.getInstance().afterScenario(this);
 *    }
 */

public class ScenarioRuntimeEndVisitor implements ClassVisitEndVisitor {

    /**
     * This runs at the end of the class visit, so the three methods come after the class's own
     * members. The class must no longer declare beforeRun, run or afterRun with descriptor ()V,
     * because a second method with the same name and descriptor makes the class invalid.
     */
    @Override
    public void visitEnd(ClassVisitor classVisitor, String visitedClassName) {
        // One try covers all three methods. If building run fails, beforeRun is already written
        // and recorded, but run and afterRun are not recorded.
        try {
            MethodVisitor methodVisitor = classVisitor.visitMethod(ACC_PUBLIC, "beforeRun", "()V", null, null);
            methodVisitor.visitCode();
            Label label0 = new Label();
            methodVisitor.visitLabel(label0);

            // Slot 0 holds this in an instance method. It is the receiver of the INVOKEVIRTUAL to
            // slRenamed_beforeRun, which is resolved on ScenarioRuntime when the code runs.
            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/ScenarioRuntime", "slRenamed_beforeRun", "()V", false);
            Label label1 = new Label();
            methodVisitor.visitLabel(label1);

            // getInstance pushes the helper, and the ALOAD below pushes this as the Object
            // argument. The stack is two deep at most, which sets the max stack declared later.
            methodVisitor.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper;", false);
            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "beforeScenario", "(Ljava/lang/Object;)V", false);
            Label label2 = new Label();
            methodVisitor.visitLabel(label2);

            methodVisitor.visitInsn(RETURN);
            Label label3 = new Label();
            methodVisitor.visitLabel(label3);

            // This debug entry names slot 0 "this" over the whole body, from the first label to
            // the one after RETURN.
            methodVisitor.visitLocalVariable("this", "Lcom/intuit/karate/core/ScenarioRuntime;", null, label0, label3, 0);
            // Max stack 2 is the helper plus this. Max locals 1 is this alone, since the
            // descriptor takes no parameters.
            methodVisitor.visitMaxs(2, 1);

            methodVisitor.visitEnd();

            // Recording happens only after visitEnd, so the monitor lists a method only once its
            // bytecode is complete.
            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "beforeRun");

            methodVisitor = classVisitor.visitMethod(ACC_PUBLIC, "run", "()V", null, null);
            methodVisitor.visitCode();
            Label label1_ = new Label();
            methodVisitor.visitLabel(label1_);

            methodVisitor.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper;", false);
            methodVisitor.visitVarInsn(ALOAD, 0);
            // The Z in the descriptor means the helper leaves an int 0 or 1 on the stack, and the
            // conditional jump below consumes it.
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "shouldExecuteScenario", "(Ljava/lang/Object;)Z", false);
            Label ifConditionStatementLabel = new Label();
            // IFEQ jumps when the value is 0, which means false, straight to the RETURN. A true
            // result falls through to the call to slRenamed_run.
            methodVisitor.visitJumpInsn(IFEQ, ifConditionStatementLabel);
            Label label2_ = new Label();
            methodVisitor.visitLabel(label2_);

            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/ScenarioRuntime", "slRenamed_run", "()V", false);
            // This label is the jump target. The skip path and the normal path both reach the same
            // RETURN, so run has one exit either way.
            methodVisitor.visitLabel(ifConditionStatementLabel);

            methodVisitor.visitInsn(RETURN);
            Label label3_ = new Label();
            methodVisitor.visitLabel(label3_);

            methodVisitor.visitLocalVariable("this", "Lcom/intuit/karate/core/ScenarioRuntime;", null, label1_, label3_, 0);
            // The limits are the same as beforeRun: during the helper call the stack holds the
            // helper and this, and the only local is this.
            methodVisitor.visitMaxs(2, 1);

            methodVisitor.visitEnd();

            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "run");

            methodVisitor = classVisitor.visitMethod(ACC_PUBLIC, "afterRun", "()V", null, null);
            methodVisitor.visitCode();
            Label label0_ = new Label();
            methodVisitor.visitLabel(label0_);

            // As in beforeRun, the original runs first and the helper call comes after, so
            // afterScenario sees the scenario after slRenamed_afterRun has finished.
            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "com/intuit/karate/core/ScenarioRuntime", "slRenamed_afterRun", "()V", false);
            Label label1__ = new Label();
            methodVisitor.visitLabel(label1__);

            methodVisitor.visitMethodInsn(INVOKESTATIC, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "getInstance", "()Lio/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper;", false);
            methodVisitor.visitVarInsn(ALOAD, 0);
            methodVisitor.visitMethodInsn(INVOKEVIRTUAL, "io/velradex/onpremise/agents/integrations/karate/KarateScenarioWeavingHelper", "afterScenario", "(Ljava/lang/Object;)V", false);
            Label label2__ = new Label();
            methodVisitor.visitLabel(label2__);

            methodVisitor.visitInsn(RETURN);
            Label label3__ = new Label();
            methodVisitor.visitLabel(label3__);

            methodVisitor.visitLocalVariable("this", "Lcom/intuit/karate/core/ScenarioRuntime;", null, label0_, label3__, 0);
            methodVisitor.visitMaxs(2, 1);

            methodVisitor.visitEnd();

            InstrumentationMonitor.INSTANCE.addMethodAdded(visitedClassName, "afterRun");
        } catch (Exception ex) {
            // The failure is reported with this visitor's class and a text naming all three
            // methods. Nothing is rethrown, so the class visit goes on and any methods already
            // added stay.
            AgentLifeCycle.notifyInstrumentClassException(this.getClass(), "adding custom methods beforeRun, run or afterRun", ex);
        }
    }
}
