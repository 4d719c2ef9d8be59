/*
 * Registers the method with CodeCoverageManager when the class is transformed, and makes it report
 * a hit on each entry at run time. onMethodEnter builds a unique id from the access flags,
 * className.methodName, the descriptor and the thrown exceptions. It then adds a
 * ThreadSafeMethodData, gets back an int index, and emits a push of that constant followed by a
 * static reportMethodHit(int) call. visitMaxs reserves the stack slot that the pushed int needs.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

import java.util.Arrays;

public class CodeCoverageMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(CodeCoverageMethodVisitor.class);

    private String friendlyName;
    private CodeCoverageManager codeCoverageManager;
    private String methodHash;
    private String className;
    private int access;
    private String desc;
    private String[] exceptions;
    /**
     * The bytecode method name, used to build ids, while friendlyName is what goes into the stored
     * method data.
     */
    private String originalMethodName;

    public CodeCoverageMethodVisitor(int access, String friendlyName, String originalMethodName, String desc, MethodVisitor mv, String methodHash, CodeCoverageManager codeCoverageManager, String className, String[] exceptions) {
        super(Opcodes.ASM7, mv, access, originalMethodName, desc);
        this.access = access;
        this.friendlyName = friendlyName;
        this.codeCoverageManager = codeCoverageManager;
        this.methodHash = methodHash;
        this.className = className;
        this.desc = desc;
        this.exceptions = exceptions;
        this.originalMethodName = originalMethodName;
    }

    protected void onMethodEnter() {
        // Lets AdviceAdapter finish its entry handling before the hit-report code is added.
        super.onMethodEnter();

        try {
            MethodNamingHelper helper = new MethodNamingHelper();
            String fullMethodName = className + "." + originalMethodName;
            String methodId = MethodNamingHelper.getElementId(access, fullMethodName, desc);

            // Arrays.toString(null) gives "null", so a method with no throws clause still gets an
            // id.
            String uniqueMethodId = MethodNamingHelper.createMethodUniqueId(access, methodId, desc, Arrays.toString(exceptions));

            // create the object we want to add, then add it and get its index.
            int methodIntId = codeCoverageManager.addMethod(new ThreadSafeMethodData(methodHash, friendlyName, uniqueMethodId, className));

            // The index is baked into the bytecode as a constant, so each call reports its hit
            // without any lookup.
            mv.visitLdcInsn(methodIntId);//whatever the int id of the method in the class mapping is
            // and then report method hit
            mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(CodeCoverageManager.class),
                    "reportMethodHit", "(I)V", false);
        } catch (Exception e) {
        	// If the failure comes before the push, no hit-report code is emitted; if addMethod
        	// had already succeeded, the method stays registered.
        	ErrorsManager.getInstance().setLastErrorAsString(e);
            try {
                LOG.error("Failed trying to instrument. Error:", e);
            } catch (Exception e2) {
                ErrorsManager.getInstance().setLastErrorAsString(e2);
            }
        }
    }

    // one extra stack slot for the method id pushed on entry
    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        super.visitMaxs(maxStack + 1, maxLocals);
    }
}
