/*
 * An ASM class visitor that adds code-coverage instrumentation to each method of a class, unless
 * an exclusion filter or the class signature says to leave the method untouched. ASM calls visit
 * before any visitMethod; visit sets the class name, the line-coverage file index and the
 * exclusion filter, and visitMethod relies on all three. Each method is first passed to the
 * downstream visitor, so skipped methods are still copied unchanged. Kept methods are wrapped in a
 * CodeCoverageMethodVisitor, and, when line coverage is on, that is wrapped again in a
 * ProbingMethodVisitor. MethodsSumry tallies the methods for the caller to log after the class has
 * been read.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.instrumentation.MethodNamingUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage.ProbingMethodVisitor;

import java.util.ArrayList;

import lombok.Getter;

/**
 * ClassVisitor that instruct code coverage to be done per method.
 * 
 */
public class CodeCoverageClassVisitor extends ClassVisitor {
    
    private static Logger log = LogFactory.getLogger(CodeCoverageClassVisitor.class);
    private String visitedClassName = null;
    private ICodeCoverageManager codeCoverageManager;
    private ClassSignature classSig;
    /**
     * Stays -1 unless line coverage is enabled; it then holds the index that addFile returns in
     * visit.
     */
    private int fileIndex = -1;
    private boolean enableLineCoverage = false;
    private CodeCoverageMethodsExcludeFilter methodsExcludeFilter;
    private WildcardPattern excludedMethodsPattern;

    /**
     * Read by the caller once ClassReader.accept returns, to decide which summary to log.
     */
    @Getter
    private MethodsSumry methodsSumry = new MethodsSumry();
    
    public CodeCoverageClassVisitor(ClassVisitor cv, ClassSignature classSig, ICodeCoverageManager codeCoverageManager, 
            boolean enableLineCoverage, WildcardPattern excludedMethodsPattern) {
       super(Opcodes.ASM7, cv);
       this.codeCoverageManager = codeCoverageManager;
       this.classSig = classSig;
       this.enableLineCoverage = enableLineCoverage;
       this.excludedMethodsPattern = excludedMethodsPattern;
    }
    
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
	  super.visit(version, access, name, signature, superName, interfaces);
	  
      log.debug("visit - version: '{}', access: '{}', name: '{}', signature: '{}', superName: '{}', interfaces: '{}'",
		      version, access, name, signature, superName, interfaces);
      
      // ASM gives the internal slash form, so "a/b/Foo" becomes "a.b.Foo"; this dotted name builds
      // element ids, log text and exclusion lookups.
      this.visitedClassName = ClassVisitorHelper.slashToDot(name);
      
      if(this.enableLineCoverage)
      {
    	  // The slash-form name is registered here, and the returned index goes to every
    	  // ProbingMethodVisitor of this class.
    	  this.fileIndex = codeCoverageManager.addFile(name);
      }

      // A new filter is made for each visited class, because the filter caches its javassist check
      // for a single class name.
      methodsExcludeFilter = new CodeCoverageMethodsExcludeFilter(visitedClassName, excludedMethodsPattern);
   }
    
   public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
       // Counts every method, excluded ones included, so total is never lower than instrumented.
       methodsSumry.total++;
       // Taking the downstream visitor first means an early return still writes the method as it
       // was.
       MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
       try {
          if(methodsExcludeFilter.matches(access, name)) {
              return mv;
          }
          if(mv != null) {
              String fullName = visitedClassName+"."+name;
              // The id is built from access flags, "pkg.Class.method" and the descriptor, and must
              // match the keys under which classSig stores its methods.
              String elementId = MethodNamingUtils.getElementId(access, fullName, desc);
              MethodSignature sig = classSig.getMethod(elementId);

              // A null result means the class signature has no entry for this method, so it is
              // written without coverage.
              if(sig == null) {
                  log.debug("Skip instrumentation of method '{}' (signature filtered from the class signature)", fullName);
                  return mv;
              }

              log.trace("visitMethod - visitedClassName:  '{}', name: '{}', desc: '{}', elementId: '{}'", visitedClassName, name, desc, elementId);
              mv = new CodeCoverageMethodVisitor(access, name, desc, mv, codeCoverageManager, visitedClassName, exceptions);
              
              if(this.enableLineCoverage) {
                  // Wrapping last puts the probing visitor outermost, so it sees each bytecode
                  // event before the coverage visitor does.
                  mv = new ProbingMethodVisitor(access, name, desc, signature, exceptions, fileIndex, mv,
                                                  					new ArrayList<>(), new ArrayList<>());
              }
          }
          methodsSumry.instrumented++;
       } catch (Exception e) {
          // The count is not raised here, and mv is returned as it stood when the exception was
          // thrown.
          AgentLifeCycle.notifyExceptionWarning(CodeCoverageClassVisitor.class,
                  String.format("Error in 'visitMethod' on instrumenting of %s.%s: the method code coverage will not be done,", visitedClassName, name), e);
       }
       return mv;
   }

    /**
     * Decides which methods the class visitor leaves without instrumentation, based on access
     * flags, the class name and an optional name pattern.
     */
    public static class CodeCoverageMethodsExcludeFilter {

        private String visitedClassName;
        private Boolean isGeneratedByJavaAssist;
        private WildcardPattern excludedMethodsPattern;

        public CodeCoverageMethodsExcludeFilter(String visitedClassName, WildcardPattern excludedMethodsPattern) {
            this.visitedClassName = visitedClassName;
            this.excludedMethodsPattern = excludedMethodsPattern;
        }

        /**
         * Example: a synthetic "lambda$run$0" is kept because of the lambda check, while a
         * synthetic "access$000" or any abstract method is excluded.
         */
        public boolean matches(int access, String methodName) {
            return (isSynthetic(access) && !isLambda(methodName)) ||
                    isAbstract(access) ||
                    isClassGeneratedByJavaAssist() ||
                    isExcludedMethod(methodName);
        }
        
        private boolean isExcludedMethod(String methodName) {
            if(excludedMethodsPattern != null) {
                // The pattern is matched against "pkg.Class.method", for example "a.b.Foo.bar".
                String lookupName = String.format("%s.%s", visitedClassName, methodName);
                boolean shouldBeExcuded = excludedMethodsPattern.matches(lookupName);
                if (shouldBeExcuded) {
                    log.debug("Method '{}' will not be instrumented due to methods filter", lookupName);
                }
                return shouldBeExcuded;
            } else {
                return false; // Do not care about method name pattern at all
            }
        }
        
        private boolean isClassGeneratedByJavaAssist() {
            if(isGeneratedByJavaAssist == null) {
                // Evaluated on the first call and cached in the Boolean, since the class name is
                // fixed for the filter's lifetime.
                isGeneratedByJavaAssist = visitedClassName.contains("_$$_jvst") || visitedClassName.contains("_javassist_");
            }
            return isGeneratedByJavaAssist;
        }

        private static boolean isLambda(String name) {
            return name.startsWith("lambda$");
        }

        private static boolean isSynthetic(int access) {
            return (access & Opcodes.ACC_SYNTHETIC) != 0;
        }
        
        private static boolean isAbstract(int access) {
            return (access & Opcodes.ACC_ABSTRACT) != 0;
        }

    }
    
    /**
     * Counters filled by visitMethod; toString gives text such as "methods: total=5,
     * instrumented=3".
     */
    @Getter
	public static class MethodsSumry
    {
    	int total = 0;
    	int instrumented = 0;

	    public String toString()
	    {
		    return String.format("methods: total=%s, instrumented=%s", total, instrumented);
	    }
    }
}
