/*
 * Registers each instrumented method with the CodeCoverageManager while its bytecode is being
 * rewritten, and injects at method entry a static reportMethodHit call carrying the integer id the
 * manager returned. The id is written into the bytecode as a constant, so the injected code passes
 * only that int. visitMaxs widens the declared stack for that constant.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.signatures.MethodNamingHelper;
import io.velradex.onpremise.agents.java.agent.core.CodeCoverageManager;
import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

import java.util.Arrays;

/**
 * Instruments methods for code coverage.
 * The agent inserts a call to the {@code CodeCoverageManager}, to inform the manager that the method has been called.
 */
public class CodeCoverageMethodVisitor extends AdviceAdapter
{
    private String friendlyName;
    private CodeCoverageManager codeCoverageManager;
    private String methodHash;
    private String className;
    private int access;
    private String desc;
    private String[] exceptions;
    /**
     * The raw bytecode name, used to build the method ids; friendlyName only goes into the
     * registered method data.
     */
    private String originalMethodName;

    /**
     * Constructs a {@code CodeCoverageMethodVisitor} to instrument the given method.
     */
    public CodeCoverageMethodVisitor(int access, String friendlyName, String originalMethodName, String desc, MethodVisitor mv, String methodHash, CodeCoverageManager codeCoverageManager, String className, String[] exceptions)
    {
        super(Opcodes.ASM5, mv, access, originalMethodName, desc);
        this.access = access;
        this.friendlyName = friendlyName;
        this.codeCoverageManager = codeCoverageManager;
        this.methodHash = methodHash;
        this.className = className;
        this.desc = desc;
        this.exceptions = exceptions;
        this.originalMethodName = originalMethodName;
    }

    /**
     * Inserts the {@code CodeCoverageManager.reportMethodHit} call.
     */
    @Override
    protected void onMethodEnter()
    {
        // For constructors, AdviceAdapter calls onMethodEnter after the super or this constructor
        // call, so the hit is reported from that point.
        super.onMethodEnter();
        try
        {
            // Inject a call to CodeCoverageManager.reportMethodHit
            MethodNamingHelper methodNamingHelper = new MethodNamingHelper();
            String fullMethodName = className + "." + originalMethodName;
            String methodId = MethodNamingHelper.getMethodId(access, fullMethodName, desc);
            // Arrays.toString turns a null exceptions array into "null" and one entry
            // java/io/IOException into "[java/io/IOException]".
            String uniqueMethodId = methodNamingHelper.createMethodUniqueId(access, methodId, desc, Arrays.toString(exceptions));

            // Registration happens at instrumentation time, once per visit of this method; the
            // returned int is what the injected code will pass.
            int methodIntId = codeCoverageManager.addMethod(new ThreadSafeMethodData(methodHash, friendlyName, uniqueMethodId, className));
            // LDC pushes the int id as one slot, and the static call consumes it, so the method
            // body starts with its original stack.
            mv.visitLdcInsn(methodIntId);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, Type.getInternalName(CodeCoverageManager.class), "reportMethodHit", "(I)V", false);
        }
        catch(Exception e)
        {
            // If registering or emitting fails, the error is recorded first and logged after; the
            // method may then run without a hit report.
            ErrorsManager.getInstance().setLastErrorAsString(e);
            try
            {
                ILogger log = LogFactory.INSTANCE.getLogger("CodeCoverageMethodVisitor");
                log.error("Failed trying to instrument. Error:", e);
            }
            catch(Exception e2)
            {
                ErrorsManager.getInstance().setLastErrorAsString(e2);
            }
        }
    }

    /**
     * Reserves one extra stack slot for the method id pushed by the injected call.
     */
    @Override
    public void visitMaxs(int maxStack, int maxLocals)
    {
        super.visitMaxs(maxStack + 1, maxLocals);
    }
}
