/*
 * Passes each class through to the next ClassVisitor while wrapping the visitor of each kept
 * method for coverage. visit runs first and records the dotted class name, whether the class is an
 * interface and, with line coverage on, a file index from the CodeCoverageManager; visitMethod
 * relies on that state. For each method it opens the downstream visitor, skips filtered methods,
 * looks up the method hash in the ClassSignature, and chains a CodeCoverageMethodVisitor and,
 * optionally, a ProbingMethodVisitor on top. tryInstrument wraps both steps so an exception is
 * recorded and logged instead of escaping the transformation.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.functions.Function;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.Line;
import io.velradex.onpremise.agents.commons.signatures.MethodInfo;
import io.velradex.onpremise.agents.commons.signatures.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.signatures.MethodSignature;
import io.velradex.onpremise.agents.commons.signatures.Probe;
import io.velradex.onpremise.agents.java.agent.core.CodeCoverageManager;

import java.util.ArrayList;

/**
 * Adds method-hit reporting to every method that is not filtered out and, when line coverage is
 * enabled, adds line probes as well. A method whose instrumentation fails is left uninstrumented.
 */
public class CodeCoverageClassVisitor extends ClassVisitor
{
    private final ILogger log;
    /**
     * Set in visit; if that step fails it stays null, the filter check in visitMethod then throws,
     * and tryInstrument turns that into a pass-through.
     */
    private String visitedClassName = null;
    private boolean isInterface;
    private CodeCoverageManager codeCoverageManager;
    private ClassSignature classSig;
    /**
     * Stays -1 unless line coverage is enabled, in which case visit sets it from
     * CodeCoverageManager.addFile.
     */
    private int fileIndex = -1;
    private boolean enableLineCoverage = false;
    /**
     * Boxed so null means not yet computed; filled once from the class name and reused for every
     * later method.
     */
    private Boolean isGeneratedByJavaAssist;

    public CodeCoverageClassVisitor(final ClassVisitor cv, ClassSignature classSig, CodeCoverageManager codeCoverageManager, boolean enableLineCoverage)
    {
        super(Opcodes.ASM5, cv);

        this.log = LogFactory.INSTANCE.getLogger("CodeCoverageClassVisitor");
        this.codeCoverageManager = codeCoverageManager;
        this.classSig = classSig;
        this.enableLineCoverage = enableLineCoverage;
    }

    @Override
    public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces)
    {
        super.visit(version, access, name, signature, superName, interfaces);

        tryInstrument(new Function<Object>()
        {
            @Override
            public Object execute()
            {
                log.debug("visit - version: '{}', access: '{}', name: '{}', signature: '{}', superName: '{}', interfaces: '{}'", version, access, name, signature, superName, interfaces);
                // Internal names use slashes, so java/util/List is stored as java.util.List, the
                // form then used for method ids and names.
                visitedClassName = name.replace('/', '.');

                isInterface = (access & Opcodes.ACC_INTERFACE) != 0;

                if(enableLineCoverage)
                {
                    fileIndex = codeCoverageManager.addFile(name);
                }

                return new Object();
            }
        });
    }

    @Override
    public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions)
    {
        final MethodVisitor[] downstream = new MethodVisitor[1];
        MethodVisitor instrumented = tryInstrument(new Function<MethodVisitor>()
        {
            @Override
            public MethodVisitor execute()
            {
                // downstream[0] lets visitMethod reach this visitor from outside the anonymous
                // class even when execute throws later.
                MethodVisitor mv = CodeCoverageClassVisitor.this.cv.visitMethod(access, name, desc, signature, exceptions);
                downstream[0] = mv;

                // The filter runs before the null test, so filtered methods are returned untouched
                // whether or not the next visitor supplied one.
                if(shouldFilterMethod(access, name))
                {
                    return mv;
                }

                if(mv != null)
                {
                    String className = visitedClassName;
                    String fullName = className + "." + name;
                    String methodId = MethodNamingHelper.getMethodId(access, fullName, desc);

                    // Here in the visitor, we still have a method info, so for convenience, we create a MethodInfo, with the values we have from the visitor.
                    MethodInfo mi = new MethodInfo();
                    mi.setClassName(className);
                    mi.setDescriptor(desc);
                    mi.setName(name);
                    mi.setAccess(access);
                    MethodNamingHelper helper = new MethodNamingHelper();
                    String friendlyName = helper.getNameOrModifiedName(mi);

                    // Extract the hash code from the class signature
                    MethodSignature sig = classSig.getMethod(methodId);
                    // This assumes the class signature contains every method that is not filtered;
                    // a missing entry throws, and the method is then left uninstrumented.
                    String methodHash = sig.getHash();

                    log.debug("visitMethod - visitedClassName:  '{}', name: '{}', desc: '{}', methodId: '{}' hash: '{}'", className, name, desc, methodId, methodHash);

                    // Receives the friendly name for its registered method data and the raw name
                    // for building its unique id.
                    mv = new CodeCoverageMethodVisitor(access, friendlyName, name, desc, mv, methodHash, codeCoverageManager, className, exceptions);

                    if(enableLineCoverage)
                    {
                        // Wrapped last, the ProbingMethodVisitor is the visitor returned, so ASM
                        // delivers events to it first, with the coverage visitor between it and
                        // the downstream visitor.
                        mv = new ProbingMethodVisitor(access, name, desc, signature, exceptions, fileIndex, mv, new ArrayList<Probe>(), new ArrayList<Line>());
                    }
                }

                return mv;
            }
        });
        // If instrumenting failed after the downstream visitor was opened, keep the method as it is.
        return instrumented != null ? instrumented : downstream[0];
    }

    /**
     * Returns null both for a null function and for any exception, so callers cannot tell the two
     * apart and must supply their own fallback, as visitMethod does.
     */
    private <T> T tryInstrument(Function<T> func)
    {
        try
        {
            if(func == null)
            {
                return null;
            }

            T res = func.execute();
            return res;
        }
        catch(Exception e)
        {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            try
            {
                log.error("Failed trying to instrument. Error:", e);
            }
            catch(Exception e2)
            {
                ErrorsManager.getInstance().setLastErrorAsString(e2);
            }
        }

        return null;
    }

    private boolean shouldFilterMethod(int access, String methodName)
    {
        // A method is skipped if it is synthetic but not a lambda, abstract, in a
        // javassist-generated class, or in an interface; a synthetic lambda$main$0 is kept while a
        // synthetic access$000 is skipped.
        return (isSynthetic(access) && !isLambda(methodName)) || isAbstract(access) || isClassGeneratedByJavaAssist() || isInterface;
    }

    private boolean isClassGeneratedByJavaAssist()
    {
        if(isGeneratedByJavaAssist == null)
        {
            // Either javassist marker substring in the class name is enough; the result is cached
            // for the rest of this class.
            isGeneratedByJavaAssist = visitedClassName.contains("_$$_jvst") || visitedClassName.contains("_javassist_");
        }

        return isGeneratedByJavaAssist;
    }

    private static boolean isLambda(String methodName)
    {
        return methodName.startsWith("lambda$");
    }

    private static boolean isSynthetic(int methodAcc)
    {
        return (methodAcc & Opcodes.ACC_SYNTHETIC) != 0;
    }

    private static boolean isAbstract(int methodAcc)
    {
        return (methodAcc & Opcodes.ACC_ABSTRACT) != 0;
    }
}
