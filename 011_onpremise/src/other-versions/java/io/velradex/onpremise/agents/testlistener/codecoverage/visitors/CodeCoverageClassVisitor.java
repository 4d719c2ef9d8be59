package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import lombok.Generated;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;

import java.util.ArrayList;

public class CodeCoverageClassVisitor extends ClassVisitor
{
    private static Logger LOG = LogFactory.getLogger(CodeCoverageClassVisitor.class);

    private String visitedClassName = null;
    private CodeCoverageManager codeCoverageManager;
    private ClassSignature classSig;
    private boolean isInterface;

    private int fileIndex = -1;

    private boolean enableLineCoverage = false;
    private CodeCoverageMethodsExcludeFilter methodsExcludeFilter;
    private String excludedClassMethods;
    private MethodsSumry methodsSumry = new MethodsSumry();


    public CodeCoverageClassVisitor(ClassVisitor cv, ClassSignature classSig, CodeCoverageManager codeCoverageManager, boolean enableLineCoverage, String excludedClassMethods)
    {
        super(Opcodes.ASM7, cv);
        this.codeCoverageManager = codeCoverageManager;
        this.classSig = classSig;
        this.enableLineCoverage = enableLineCoverage;
        this.excludedClassMethods = excludedClassMethods;
    }


    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
    {
        super.visit(version, access, name, signature, superName, interfaces);

        LOG.debug("visit - version: '{}', access: '{}', name: '{}', signature: '{}', superName: '{}', interfaces: '{}'",
                version, access, name, signature, superName, interfaces);

        visitedClassName = ClassVisitorHelper.slashToDot(name);
        isInterface = ((access & Opcodes.ACC_INTERFACE) != 0);

        if(enableLineCoverage)
        {
            // save the file name for code coverage
            fileIndex = codeCoverageManager.addFile(name);
        }

        // need to be called after 'visitedClassName' is updated
        this.methodsExcludeFilter = new CodeCoverageMethodsExcludeFilter(visitedClassName, this.excludedClassMethods, isInterface);
    }


    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
    {
        methodsSumry.total += 1;
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

        try
        {
            if(methodsExcludeFilter.matches(access, name))
            {
                return mv;
            }

            if (mv != null)
            {
                String fullName = visitedClassName + "." + name;
                String elementId = MethodNamingHelper.getElementId(access, fullName, desc);

                MethodSignature sig = classSig.getMethod(elementId);

                if (sig == null)
                {
                    LOG.debug("Skip instrumentation of method '{}' (signature filtered from the class signature)",
                            fullName);

                    return mv; // Skip instrumentation of this method
                }

                LOG.trace("visitMethod - visitedClassName:  '{}', name: '{}', desc: '{}', elementId: '{}'",
                        visitedClassName, name, desc, elementId);

                mv = new CodeCoverageMethodVisitor(access, name, desc, mv, codeCoverageManager, visitedClassName, exceptions);

                if(enableLineCoverage)
                {
                    mv = new ProbingMethodVisitor(access, name, desc, signature, exceptions, fileIndex, mv , new ArrayList<>(), new ArrayList<>());
                }
            }

            methodsSumry.instrumented += 1;
        }
        catch (Exception e)
        {
            AgentLifeCycle.notifyExceptionWarning(
                    CodeCoverageClassVisitor.class,
                    String.format("Error in 'visitMethod' on instrumenting of %s.%s: the method code coverage will not be done,", visitedClassName, name),
                    e
            );
        }

        return mv;
    }

    @Generated
    public MethodsSumry getMethodsSumry()
    {
        return methodsSumry;
    }


    public static class CodeCoverageMethodsExcludeFilter
    {
        private String visitedClassName;
        private Boolean isGeneratedByJavaAssist;
        private boolean isInterface;

        private WildcardPattern excludedMethodsPattern;



        public CodeCoverageMethodsExcludeFilter(String visitedClassName, String excludedClassMethods, boolean isInterface)
        {

            this.visitedClassName = visitedClassName;
            this.isInterface = isInterface;

            if(StringUtils.isNotEmpty(excludedClassMethods) )
            {
                this.excludedMethodsPattern = new WildcardPattern(excludedClassMethods);
            }
        }


        public boolean matches(int access, String name)
        {
            return (isSynthetic(access) && !isLambda(name))
                    || isAbstract(access)
                    || isClassGeneratedByJavaAssist()
                    || isInterface
                    || isExcludedMethod(name);
        }

        private boolean isExcludedMethod(String methodName)
        {
            if(this.excludedMethodsPattern != null)
            {
                String lookupName = String.format("%s.%s", this.visitedClassName, methodName);
                boolean shouldBeExcuded = this.excludedMethodsPattern.matches(lookupName);
                if(shouldBeExcuded)
                {
                    LOG.debug("Method '{}' will not be instrumented due to methods filter", lookupName);
                }
                return shouldBeExcuded;
            }

            return false;
        }

        private boolean isClassGeneratedByJavaAssist()
        {
            if(this.isGeneratedByJavaAssist == null)
            {
                this.isGeneratedByJavaAssist = (visitedClassName.contains("_$$_jvst") || visitedClassName.contains("_javassist_"));
            }

            return this.isGeneratedByJavaAssist;
        }

        private static boolean isLambda(String name)
        {
            return name.startsWith("lambda$");
        }

        private static boolean isSynthetic(int access)
        {
            return (access & Opcodes.ACC_SYNTHETIC) != 0;
        }

        private static boolean isAbstract(int access)
        {
            return (access & Opcodes.ACC_ABSTRACT) != 0;
        }
    }


    public static class MethodsSumry
    {
        int total = 0;
        int instrumented = 0;

        @Override
        public String toString()
        {
            return String.format("methods: total=%s, instrumented=%s", total, instrumented);
        }
    }
}
