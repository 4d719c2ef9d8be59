/*
 * Instruments classes as the JVM loads them, for test tracking and code coverage. Each class must
 * first pass a filter on the coverage feature flag, the excluded and included packages, and an
 * excluded JAR. Classes that pass are tried as test classes, and only non-test classes get
 * coverage probes woven in through ASM. Package patterns are built once in the constructor, after
 * the configuration's excludes are widened for non-default test stages. Any failure during
 * instrumentation is reported and the class loads unchanged.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.integrations.testng.TestNGWeavingHelper;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.CodeCoverageClassVisitor;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.MethodVisitorException;
import io.velradex.onpremise.agents.testlistener.main.MockDetector;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class CustomerClassTransformer implements ClassFileTransformer {
    private static Logger LOG = LogFactory.getLogger(CustomerClassTransformer.class);

    private ConfigurationData configurationData;
    private CodeCoverageManager codeCoverageManager;
    private TIAManager tiaManager;

    /**
     * Wildcard patterns built from the configured includes and excludes; assigned only in
     * initExcludesIncludes and read by the nested filter.
     */
    private WildcardPattern includes;
    private WildcardPattern excludes;

    private CustomerClassTransformFilter classFilter;

    /**
     * Set to true on the first class instrumented for coverage and not reset anywhere in this
     * class; volatile so transforms on other threads see the change.
     */
    private volatile boolean codeCoverageStarted = false;

    public CustomerClassTransformer(ConfigurationData configurationData, CodeCoverageManager codeCoverageManager, TIAManager tiaManager) {
        this.configurationData = configurationData;
        this.codeCoverageManager = codeCoverageManager;
        this.tiaManager = tiaManager;

        // The filter holds a reference back to this transformer and reads the patterns only when
        // called, so it works even though they are assigned afterwards.
        this.classFilter = new CustomerClassTransformFilter(this);

        initExcludesIncludes();
    }

    /**
     * The extra exclusions are merged into the shared configuration before the excludes pattern is
     * built, so the pattern includes them, and the configuration keeps the merged value
     * afterwards.
     */
    private void initExcludesIncludes() {
        includes = new WildcardPattern(configurationData.getIncludes());

        if(!configurationData.isDefaultTestStage()) {
            // extend the excludes packages list with some common java and library packages
            String exclusions = "java.*, javax.*, net.java.*, scala.*, io.netty.*, sun.*, com.sun.*, net.bytebuddy.*, org.objectweb.asm*, org.junit*, org.testng*, org.apache*, org.eclipse.*, *javassist*, *powermock*, io.velradex*";
            configurationData.mergeExcludes(exclusions);

            LOG.info("Added more excluded packages for none-default test stage: {}", configurationData.getExcludes());
        }

        excludes = new WildcardPattern(configurationData.getExcludes());
    }

    /**
     * Returning null tells the JVM to keep the original bytes. In the default test stage,
     * shouldWeave already applies the include check. In other stages it checks only excludes, so
     * test classes outside the included packages are still transformed, and the include check
     * applies only before coverage instrumentation.
     */
    @Override
    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classFileBuffer) throws IllegalClassFormatException {
        String dotClassName = ClassVisitorHelper.slashToDot(className);

        // filter out some ClassLoaders and classes
        if(!classFilter.shouldWeave(dotClassName, classLoader, protectionDomain)) {
            return null;
        }

        if(classBeingRedefined != null && MockDetector.isMockCall()) {
            LOG.info("Ignored class retransform for mock call '{}', {}", className, ClassLoaderPrinter.toString(classLoader));
            return null;
        }

        //
        //  wrap classes in tryCatch for bullet proofing.
        //    ...better no coverage than failing the testing...
        //
        try {
            // This signature, built from the original bytes, feeds the test transform, the TestNG
            // disabled-tests scan and the coverage visitor.
            ClassSignature classSig = createClassSignature(className, classFileBuffer);

            // if class is testclass -> instrument for test duration, then return
            TestClassTransformer.TestTransformResult transformResult = tryTransformTestClass(className, classFileBuffer, classSig);
            if(transformResult.isTestClass()) {
                return transformResult.getTransformed();
            }

            // collect data for which TestNG tests are disabled
            TestNGWeavingHelper.getDisabledTestsDetector().discoverLoadedClass(classSig);

            // This check cant be performed on classFilter.shouldWeave because we first want to discover the disabled tests (which is collected in previous step)
            if(!configurationData.isDefaultTestStage() && !classFilter.matchPackagesFilter(dotClassName, true)) {
                return null;
            }

            // if class is implClass -> instrument for code-coverage
            return transformImplClass(classLoader, className, classFileBuffer, classSig);

        }catch (Throwable e){ //Deliberately catch throwable and not only exception !!!
            AgentLifeCycle.notifyExceptionWarning(CustomerClassTransformer.class, String.format("Failed instrument for code coverage class '%s'", className), e);
            return null;
        }
    }

    protected ClassSignature createClassSignature(String regularClassName, byte[] bytes) {

        // create signature
        LOG.debug("createClassSignature - resourceName:  '{}'", regularClassName);

        InputStream stream = new ByteArrayInputStream(bytes);
        ClassSignature classSig=
                ClassSignatureFactory.createCoverageSignature(stream, configurationData.getFeaturesData().getEnableLineCoverage(), configurationData.getFeaturesData().getIgnoreAutoGeneratedMethods());
        LOG.trace("Created signature: '{}'", classSig);

        return classSig;
    }

    /**
     * A new test transformer is created for each class. For test classes, the TestNG
     * disabled-tests scan runs here because transform returns before its general scan.
     */
    protected TestClassTransformer.TestTransformResult tryTransformTestClass(String className, byte[] classFileBuffer, ClassSignature classSig) {
        TestClassTransformer testTransformer = new TestClassTransformer(tiaManager, className, classFileBuffer, classSig, configurationData.isShowBytecodeBeforeInstrumentation());
        TestClassTransformer.TestTransformResult transformResult = testTransformer.transform();

        if(transformResult.isTestClass()) {
            detectTestNGDisabledTests(transformResult, classSig, className);
        }

        return transformResult;
    }

    /**
     * A fresh exclusion list is seeded from configuration for every class, so methods excluded
     * after a failure affect only this class.
     */
    protected byte[] transformImplClass(ClassLoader classLoader, String className, byte[] classFileBuffer, ClassSignature classSig) {
        if(configurationData.isShowBytecodeBeforeInstrumentation()) {
            ClassDumper.dumpClass(className, classFileBuffer);
        }

        // transform class for code-coverage
        ExcludedClassMethods excludedFailedMethods = new ExcludedClassMethods(configurationData.getExcludedClassMethods());
        byte[] transformed = applyCodeCoverage(classFileBuffer, classSig, classLoader, excludedFailedMethods);

        if(configurationData.isShowBytecodeAfterInstrumentation()) {
            ClassDumper.dumpClass(className, transformed);
        }

        // notify once that coverage instrumentation is being performed
        if(!codeCoverageStarted) {
            codeCoverageStarted = true;
            AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
        }

        return transformed;
    }

    /**
     * With line coverage on, COMPUTE_MAXS makes ASM recompute max stack and locals; otherwise the
     * flag is 0. Passing the reader to the writer lets ASM copy unchanged parts, and EXPAND_FRAMES
     * hands stack frames to the visitor in expanded form. If a method visitor fails, that method
     * is added to the exclusions and the class is reprocessed from the original bytes. For
     * example, with an empty config, a failing m1 then a failing m2 leads to retries excluding m1,
     * then m1,m2.
     */
    protected byte[] applyCodeCoverage(byte[] classFileBuffer, ClassSignature classSig, ClassLoader classLoader, ExcludedClassMethods excludedFailedMethods) {
        try {
            int classWriterFlag = configurationData.getFeaturesData().getEnableLineCoverage()
                    ? ClassWriter.COMPUTE_MAXS : 0;
            ClassReader cr = new ClassReader(classFileBuffer);
            ClassWriter cw = new ClassWriter(cr, classWriterFlag);
            CodeCoverageClassVisitor codeCoverageClassVisitor =new CodeCoverageClassVisitor(cw, classSig, codeCoverageManager, configurationData.getFeaturesData().getEnableLineCoverage(), excludedFailedMethods.getValue());
            cr.accept(codeCoverageClassVisitor, ClassReader.EXPAND_FRAMES);

            LOG.info("Class '{}' was instrumented for code coverage ({}):, {}", classSig.getClassName(), codeCoverageClassVisitor.getMethodsSumry(), ClassLoaderPrinter.toString(classLoader));
            return cw.toByteArray();
        }
        catch (MethodVisitorException e) {
            // exclude the failing method and retry
            excludedFailedMethods.appendExcludedClassMethod(e.getClassMethodName());
            return applyCodeCoverage(classFileBuffer, classSig, classLoader, excludedFailedMethods);
        }
    }

    /**
     * For TestNG classes the scan uses a signature rebuilt from the transformed bytes when they
     * exist, else the original signature; classes of other frameworks are not scanned here.
     */
    protected void detectTestNGDisabledTests(TestClassTransformer.TestTransformResult transformResult, ClassSignature classSig, String className) {
        // for TestNG test classes, recreate class signature from the transformed bytes
        if(transformResult.getTestFramework().equals(TestFramework.TestNG)) {
            byte[] transformedTest = transformResult.getTransformed();
            if(transformedTest != null) {
                classSig = createClassSignature(className, transformedTest);
            }

            TestNGWeavingHelper.getDisabledTestsDetector().discoverLoadedClass(classSig);
        }
    }

    /**
     * Comma-separated class methods to leave out of coverage, seeded from configuration and grown
     * as methods fail to instrument.
     */
    public static class ExcludedClassMethods {
        private static Logger LOG = LogFactory.getLogger(ExcludedClassMethods.class);

        @Getter
        private String value;

        ExcludedClassMethods(String configurationValue) {
            this.value = configurationValue;
        }

        /**
         * Adds a comma only after an existing value: an empty value plus Foo.bar gives Foo.bar,
         * then adding Foo.baz gives Foo.bar,Foo.baz.
         */
        void appendExcludedClassMethod(String excluded) {
            StringBuilder builder = new StringBuilder();
            if(StringUtils.isNotEmpty(value)) {
                builder.append(value).append(",");
            }
            builder.append(excluded);

            this.value = builder.toString();

            LOG.info("Value {} was appended to excludedClassMethods and will not be instrumented for code-coverage", excluded);
        }
    }

    @AllArgsConstructor
    public static class CustomerClassTransformFilter {
        private CustomerClassTransformer transformer;

        /**
         * All three checks must pass, and evaluation stops at the first false, so the JAR check
         * runs only for coverage-enabled classes in allowed packages.
         */
        public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain) {
            return  isCodeCoverageEnable() &&
                    matchPackagesFilter(className, isDefaultTestStage()) &&
                    matchJarFilter(className, protectionDomain);
        }

        /**
         * Excludes win over includes. With matchIncludedPackages false, any class not excluded
         * passes; with true it must also match an include pattern.
         */
        public boolean matchPackagesFilter(String className, boolean matchIncludedPackages) {
            if(isExcludedPackage(className)) {
                return false;
            }

            if(!matchIncludedPackages) {
                return true;
            }

            boolean isMatching = isIncludedPackage(className);
            if(!isMatching) {
                LOG.debug("Class '{}' packages does not match included packages", className);
            }

            return isMatching;
        }

        /**
         * A plain substring test on the code source location string: every class whose location
         * contains the configured value is skipped. With no configured value, or no known location
         * from a null protection domain or code source, the class is kept.
         */
        private boolean matchJarFilter(String className, ProtectionDomain protectionDomain) {
            if(transformer.configurationData.getJarToExclude() != null) {
                URL location = getClassSource(protectionDomain);
                if(location != null && location.toString().contains(transformer.configurationData.getJarToExclude())){
                    LOG.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'",className, location);
                    return false;
                }
            }

            return true;
        }

        private boolean isCodeCoverageEnable() {
            return transformer.configurationData.getFeaturesData().getEnableCodeCoverage();
        }

        private boolean isDefaultTestStage() {
            return transformer.configurationData.isDefaultTestStage();
        }

        private boolean isExcludedPackage(String className) {
            return transformer.excludes.matches(className);
        }

        private boolean isIncludedPackage(String className) {
            return transformer.includes.matches(className);
        }

        private URL getClassSource(ProtectionDomain protectionDomain) {
            if(protectionDomain == null) {
                return null;
            }

            final CodeSource codeSource = protectionDomain.getCodeSource();
            if(codeSource != null) {
                return codeSource.getLocation();
            }

            return null;
        }
    }
}
