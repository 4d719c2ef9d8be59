/*
 * For each class passed through it, registers eligible methods with CodeCoverageManager and wraps
 * their method visitors so that those methods report hits. visit must run before visitMethod,
 * because it sets the dotted class name, the interface flag, the optional file index and the
 * exclude filter that visitMethod reads. Each method that is not excluded gets a
 * CodeCoverageMethodVisitor carrying the hash from the ClassSignature, and with line coverage on
 * also an outer ProbingMethodVisitor. Each step runs through tryInstrument, which records and logs
 * exceptions and yields null, so a failure falls back to the unwoven downstream visitor instead of
 * propagating.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.functions.Function;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodInfo;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.MethodNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;

import java.util.ArrayList;

public class CodeCoverageClassVisitor extends ClassVisitor {

    private static Logger LOG = LogFactory.getLogger(CodeCoverageClassVisitor.class);

    /**
     * Dotted form of the class name; null until visit runs.
     */
    private String visitedClassName = null;
    private CodeCoverageManager codeCoverageManager;
    private ClassSignature classSig;
    private boolean isInterface;
    /**
     * Stays -1 unless visit registers the file, which happens only when line coverage is enabled.
     */
    private int fileIndex = -1;
    private boolean enableLineCoverage = false;
    private CodeCoverageMethodsExcludeFilter methodsExcludeFilter;
    /**
     * Wildcard text matched against className.methodName; null or empty turns name-based exclusion
     * off.
     */
    private String excludedClassMethods;

    public CodeCoverageClassVisitor(ClassVisitor cv, ClassSignature classSig, CodeCoverageManager codeCoverageManager, boolean enableLineCoverage, String excludedClassMethods) {
        super(Opcodes.ASM7, cv);
        this.codeCoverageManager = codeCoverageManager;
        this.classSig = classSig;
        this.enableLineCoverage = enableLineCoverage;
        this.excludedClassMethods = excludedClassMethods;
    }
    
    public void visit(final int version, final int access, final String name, final String signature, 
            final String superName, final String[] interfaces) {
        // Forwarded before any instrumentation work, so the downstream visitor gets the class
        // header even if the setup below fails.
        super.visit(version, access, name, signature, superName, interfaces);
        // Wrapped in a Function so that tryInstrument catches setup errors; the returned Object
        // only marks success and is discarded.
        tryInstrument(new Function<Object>() {
            @Override
            public Object execute() {
                LOG.debug("visit - version: '{}', access: '{}', name: '{}', signature: '{}', superName: '{}', interfaces: '{}'",
                        version, access, name, signature, superName, interfaces);
                // The name in bytecode is com/xxx/jbookstore/model/Book, we want to collect com.xxx.jbookstore.model.Book
                visitedClassName = ClassVisitorHelper.slashToDot(name);
                // Tests the interface bit of the access flags; for an interface the filter
                // excludes every method.
                isInterface = (access & Opcodes.ACC_INTERFACE) != 0;

                if (enableLineCoverage) {
                    // Registers the slash-separated internal name, not the dotted one, and keeps
                    // the index that is passed to each ProbingMethodVisitor.
                    fileIndex = codeCoverageManager.addFile(name);
                }

                // If setup throws before this line, the filter stays null, matches throws in
                // visitMethod, and every method is passed through unwoven.
                methodsExcludeFilter = new CodeCoverageMethodsExcludeFilter(visitedClassName, excludedClassMethods, isInterface);
                return new Object();
            }
        });
    }

    @Override
    public MethodVisitor visitMethod(final int access, final String name, final String desc, 
            final String signature, final String[] exceptions) {

        // A one-element array lets the anonymous Function hand back the downstream visitor even
        // when it throws later, since captured locals must be effectively final.
        final MethodVisitor[] downstream = new MethodVisitor[1];
        MethodVisitor woven = tryInstrument(new Function<MethodVisitor>() {
            @Override
            public MethodVisitor execute() {
                // The next visitor is always asked first, so excluded methods and methods whose
                // weaving fails are still emitted unchanged.
                MethodVisitor mv = CodeCoverageClassVisitor.this.cv.visitMethod(access, name, desc, signature, exceptions);
                downstream[0] = mv;

                // Excluded methods get the plain downstream visitor, with no registration and no
                // hit reporting.
                if (methodsExcludeFilter.matches(access, name)) {
                    return mv;
                }
                
                // A null visitor means the downstream visitor is dropping this method, so there is
                // nothing to wrap.
                if (mv != null) {
                    String className = visitedClassName;
                    String fullName = className + "." + name;
                    // The id built from the access flags, class.method and descriptor is the key
                    // for the signature lookup below.
                    String elementId = MethodNamingHelper.getElementId(access, fullName, desc);
                    MethodInfo mi = new MethodInfo();
                    mi.setClassName(className); 
                    mi.setDescriptor(desc); 
                    mi.setName(name); 
                    mi.setAccess(access);
                    MethodNamingHelper helper = new MethodNamingHelper();
                    // friendlyName goes into the stored method data, while name stays the bytecode
                    // name used for ids.
                    String friendlyName = helper.getNameOrModifiedName(mi);
                    
                    // If this id yields no signature, getHash throws and the method falls back to
                    // the downstream visitor, unwoven.
                    MethodSignature sig = classSig.getMethod(elementId);
                    String methodHash = sig.getHash();

                    LOG.debug("visitMethod - visitedClassName:  '{}', name: '{}', desc: '{}', elementId: '{}' hash: '{}'", 
                            className, name, desc, elementId, methodHash);
                    // weave the method and collect it
                    mv = new CodeCoverageMethodVisitor(access, friendlyName, name, desc, mv, methodHash, 
                            codeCoverageManager, className, exceptions);
                    
                    // ProbingMethodVisitor becomes the outer visitor and gets each event before
                    // CodeCoverageMethodVisitor.
                    if (enableLineCoverage) {
                        // Each method gets its own new empty lists.
                        mv = new ProbingMethodVisitor(access, name, desc, signature, exceptions, fileIndex, mv, new ArrayList<String>(), new ArrayList<String>());
                    }
                }

                return mv;
            }
        });
        // If weaving failed after the downstream visitor was created, keep the method unwoven.
        return woven != null ? woven : downstream[0];
    }

    /**
     * Returns null both for a null func and for any Exception it throws; Errors are not caught.
     */
    private <T> T tryInstrument(Function<T> func) {
        try {
            if (func == null) {
                return null;
            }
            return func.execute();
        } catch (Exception e) {
        	ErrorsManager.getInstance().setLastErrorAsString(e);
            LOG.error("Failed trying to instrument. Error:",e);
            return null;
        }
    }

    /**
     * Decides which methods are left uninstrumented, using the class name and interface flag fixed
     * when the filter is built.
     */
    static public class CodeCoverageMethodsExcludeFilter {
        private String visitedClassName;
        private Boolean isGeneratedByJavaAssist;
        private boolean isInterface;
        private WildcardPattern excludedMethodsPattern;

        public CodeCoverageMethodsExcludeFilter(String visitedClassName, String excludedClassMethods, boolean isInterface) {
            this.visitedClassName = visitedClassName;
            this.isInterface = isInterface;
            
            // With a null or empty pattern, excludedMethodsPattern stays null and isExcludedMethod
            // returns false for every name.
            if (StringUtils.isNotEmpty(excludedClassMethods)) {
                this.excludedMethodsPattern = new WildcardPattern(excludedClassMethods);
            }
        }

        public boolean matches(int access, String name) {
            // A synthetic lambda$main$0 passes the first test while a synthetic access$000 is
            // excluded. The pattern is checked last, so its info line appears only for methods
            // that no other rule excludes.
            return ((isSynthetic(access) && !isLambda(name)) || isAbstract(access) || isClassGeneratedByJavaAssist() || isInterface || isExcludedMethod(name));
        }

        private boolean isExcludedMethod(String methodName) {
            if (this.excludedMethodsPattern != null) {
                // Class a.B and method run give the lookup name a.B.run.
                String lookupName = String.format("%s.%s", visitedClassName, methodName);
                boolean shouldBeExcuded = excludedMethodsPattern.matches(lookupName);
                
                if (shouldBeExcuded) {
                    LOG.info("Method '{}' will not be instrumented due to methods filter", lookupName);
                }
                return shouldBeExcuded;
            }

            return false;
        }

        private boolean isClassGeneratedByJavaAssist() {
            // The boxed Boolean is a lazy cache: the name scan runs once per filter, since the
            // class name never changes after construction.
            if (isGeneratedByJavaAssist == null) {
                isGeneratedByJavaAssist = visitedClassName.contains("_$$_jvst") ||
                        visitedClassName.contains("_javassist_");
            }
            return isGeneratedByJavaAssist;
        }

        private static boolean isLambda(String name) {
            // javac names lambda body methods with the prefix lambda$ and marks them synthetic,
            // which is why they are kept despite the synthetic rule.
            return name.startsWith("lambda$");
        }

        private static boolean isSynthetic(int access) {
            return (access & Opcodes.ACC_SYNTHETIC) != 0;
        }

        private static boolean isAbstract(int access) {
            return (access & Opcodes.ACC_ABSTRACT) != 0;
        }
    }
}
