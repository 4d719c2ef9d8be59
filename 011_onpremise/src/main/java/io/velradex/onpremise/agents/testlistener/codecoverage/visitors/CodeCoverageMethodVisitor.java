/*
 * Instruments a method so that, on entry, it reports a hit to the coverage manager. While the
 * class is being transformed, onMethodEnter registers the method with the manager and gets back an
 * int id. It then emits bytecode that pushes that id as a constant and calls the manager class's
 * static reportMethodHit(int). If registration fails, a warning is sent and the method keeps its
 * code without the hit call. If a plain instruction fails to emit, the error is reported and
 * rethrown. visitMaxs makes room on the stack for the pushed id.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;

import java.util.Arrays;

/**
 * Method visitor that registers the method and reports a method hit on entry.
 */
public class CodeCoverageMethodVisitor extends AdviceAdapter {

    /**
     * Format arguments, in order: the failing step, the class name, the method name.
     */
    private static final String ERROR_FMT = "Error in '%s' while instrumenting of %s.%s: the method code coverage will not be done";
    private static Logger LOG = LogFactory.getLogger(CodeCoverageMethodVisitor.class);

    private ICodeCoverageManager codeCoverageManager;
    private String className;
    private int access;
    private String desc;
    private String[] exceptions;
    private String originalMethodName;


    public CodeCoverageMethodVisitor(int access, String originalMethodName, String desc, MethodVisitor mv,
                                     ICodeCoverageManager codeCoverageManager, String className, String[] exceptions)
    {
        super(Opcodes.ASM7, mv, access, originalMethodName, desc);
        this.access = access;
        this.codeCoverageManager = codeCoverageManager;
        this.className = className;
        this.desc = desc;
        this.exceptions = exceptions;
        this.originalMethodName = originalMethodName;
    }


    @Override
    protected void onMethodEnter() {
        super.onMethodEnter();

        LOG.trace("onMethodEnter:" + originalMethodName);

        try
        {
            String fullMethodName = className + "." + originalMethodName;
            // The element id is built from the access flags, the dot-joined class and method name,
            // and the descriptor; it is the base for the unique id below.
            String methodId = MethodNamingHelper.getElementId(access, fullMethodName, desc);
            // Arrays.toString turns a null exceptions array into the text "null" rather than
            // throwing, so methods without a throws clause still get an id.
            String uniqueMethodId = MethodNamingHelper.createMethodUniqueId(access, methodId, desc, Arrays.toString(exceptions));

            // Registration runs once per instrumented method, at transform time, so the returned
            // id is a fixed constant in the rewritten bytecode.
            int methodIntId = codeCoverageManager.registerMethod(uniqueMethodId, this.className);

            // The int pushed here is the single argument that the (I)V call below consumes, which
            // leaves the operand stack as it was before the injected code.
            mv.visitLdcInsn(methodIntId);
            // The static hit method of the manager's own class (CodeCoverageManager, CodeCoverageManagerV2).
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, Type.getInternalName(codeCoverageManager.getClass()), "reportMethodHit", "(I)V", false);
        }
        catch (Exception e)
        {
            // Only a warning is sent here: the error is not rethrown, so the class is still
            // transformed and this one method simply gets no coverage.
            AgentLifeCycle.notifyExceptionWarning(
                    CodeCoverageMethodVisitor.class,
                    String.format(ERROR_FMT, "onMethodEnter", className, originalMethodName),
                    e
            );
        }
    }

    @Override
    public void visitInsn(int opcode)
    {
        try
        {
            // On success, return at once, so the catch below handles only failures from this call
            // and the downstream visitors.
            super.visitInsn(opcode);
            return;
        }
        catch (Exception e)
        {
            AgentLifeCycle.notifyExceptionInfo(
                    CodeCoverageMethodVisitor.class,
                    String.format(ERROR_FMT, buildVisitInsnString(opcode), className, originalMethodName),
                    e
            );

            // Unlike onMethodEnter, a failure here is rethrown, because the method's own
            // instruction stream is incomplete.
            throw new MethodVisitorException(
                    className,
                    originalMethodName,
                    this.getClass().getName() + "." + buildVisitInsnString(opcode),
                    e);
        }
    }

    private String buildVisitInsnString(int opcode)
    {
        return String.format("visitInsn(opcode=%s)", opcode);
    }


    @Override
    public void visitMaxs(int maxStack, int maxLocals)
    {
        // One extra stack slot covers the id pushed on entry; maxLocals stays the same because the
        // injected code uses no local variables.
        super.visitMaxs(maxStack + 1, maxLocals);
    }
}
