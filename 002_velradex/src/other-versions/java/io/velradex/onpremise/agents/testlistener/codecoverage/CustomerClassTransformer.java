/*
 * Decides for each class the JVM loads whether to instrument it, then either hands it to the
 * test-class transformer or rewrites it with ASM visitors for code coverage and, when enabled, API
 * analytics. transform first runs the nested filter (feature flags, include/exclude wildcard
 * patterns, excluded jar location), skips retransforms made during mock calls, builds a
 * ClassSignature from the raw bytes and lets TestClassTransformer classify the class. Non-test
 * classes go through transformImplClass, where a ClassReader drives an optional APAClassVistor,
 * then CodeCoverageClassVisitor, into a ClassWriter. Test classes get the test transformer's
 * bytes, and TestNG ones are reported to the disabled-tests detector. Returning null leaves the
 * class bytes unchanged.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.apianalytics.core.APAManager;
import io.velradex.onpremise.agents.apianalytics.instrument.APAClassVistor;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.TestNGWeavingHelper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage.CodeCoverageClassVisitor;
import io.velradex.onpremise.agents.testlistener.main.MockDetector;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class CustomerClassTransformer implements ClassFileTransformer {
    
    /**
     * Static so the nested filter class can log through the same logger.
     */
    static Logger LOG = LogFactory.getLogger(CustomerClassTransformer.class);
    
    private ConfigurationData configurationData;
    private CodeCoverageManager codeCoverageManager;
    private APAManager apaManager;
    private TIAManager tiaManager;
    /**
     * Both patterns are built once in the constructor from the configuration and are then read by
     * the filter for every class.
     */
    private WildcardPattern includes;
    private WildcardPattern excludes;
    
    public CustomerClassTransformer(ConfigurationData configurationData, CodeCoverageManager codeCoverageManager, APAManager apaManager, TIAManager tiaManager) {
        this.configurationData = configurationData;
        this.codeCoverageManager = codeCoverageManager;
        this.apaManager = apaManager;
        this.tiaManager = tiaManager;
        includes =new WildcardPattern(configurationData.getIncludes());
        excludes =new WildcardPattern(configurationData.getExcludes());
    }
    
    /**
     * The JVM passes the class name in slash form; it is converted to dot form before filtering
     * but passed on unchanged to the signature, test and coverage steps.
     */
    @Override
    public byte[] transform(ClassLoader classLoader, String className, 
                            Class<?> classBeingRedefined, 
                            ProtectionDomain protectionDomain, 
                            byte[] classFileBuffer) throws IllegalClassFormatException {

        if(!shouldWeave(classLoader, ClassVisitorHelper.slashToDot(className), protectionDomain)) {
            return null;
        }
        
        // A non-null classBeingRedefined means a redefinition or retransformation rather than a
        // first load; those triggered by a mock call are left untouched.
        if(classBeingRedefined != null && MockDetector.isMockCall()) {
            LOG.info("Ignored class retransform for mock call '{}', {}", className, ClassLoaderPrinter.toString(classLoader));
            return null;
        }
        
        try {
            // Built from the original bytes; it may be null, in which case only a warning is
            // logged and the null is passed on.
            ClassSignature classSig = createClassSignature(className, classFileBuffer);
            
            TestClassTransformer testTransformer = new TestClassTransformer(tiaManager, className, classFileBuffer, classSig, 
                    configurationData.isShowBytecodeBeforeInstrumentation());
            testTransformer.transform();
            
            if (!testTransformer.isTestClass()) {
                // Non-test classes are still reported to the TestNG disabled-tests detector before
                // coverage instrumentation.
                TestNGWeavingHelper.getDisabledTestsDetector().discoverLoadedClass(classSig);
                return transformImplClass(classLoader, className, classFileBuffer, classSig);
            }
            // Test classes never receive coverage instrumentation on this path.
            return detectTestNGDisabledTests(testTransformer, classSig, className);
        } catch (Exception e) {
            String errorMsg = String.format("Failed instrument for code coverage class '%s'", className);
          
            LOG.error(errorMsg, e);
            AgentLifeCycle.notifyException(CustomerClassTransformer.class, errorMsg, e);
            // The failure is logged and reported to the agent lifecycle, then rethrown wrapped
            // with the class name in its message.
            throw new RuntimeException(errorMsg, e);
        }
    }

    public boolean shouldWeave(ClassLoader classLoader, String className, ProtectionDomain protectionDomain) {
        // A new filter is created per call; it holds only a reference back to this transformer and
        // reads its fields directly.
        return new CustomerClassTransformFilter(this).shouldWeave(className, classLoader, protectionDomain);
    }

    protected ClassSignature createClassSignature(String regularClassName, byte[] bytes) {
        LOG.debug("createClassSignature - resourceName:  '{}'", regularClassName);

        InputStream stream = new ByteArrayInputStream(bytes);
        
        ClassSignature classSig = ClassSignatureFactory.createSignatureForFile(
                stream,
                configurationData.getFeaturesData().getEnableLineCoverage(),
                configurationData.getFeaturesData().getIgnoreAutoGeneratedMethods()
        );
        
        if (null == classSig) {
            LOG.warn("signature is null for class:  '{}'", regularClassName);
        } else {
            LOG.trace("Created signature: '{}'", classSig);
        }
        return classSig;
    }

    protected byte[] transformImplClass(ClassLoader classLoader, String className, byte[] classFileBuffer, ClassSignature classSig) {
        
        if (configurationData.isShowBytecodeBeforeInstrumentation()) {
            ClassDumper.dumpClass(className, classFileBuffer);
        }
        
        // With line coverage on, ASM is asked to recompute max stack and locals because extra
        // probes are inserted; otherwise flag 0 means the writer computes nothing automatically.
        int classWriterFlag =  configurationData.getFeaturesData().getEnableLineCoverage()?ClassWriter.COMPUTE_MAXS:0;

        ClassReader reader = new ClassReader(classFileBuffer);

        /* Create a ClassWriter for the resource */
        ClassWriter cw = new ClassWriter(reader, classWriterFlag);
        
        // The visitor wraps the writer, so every event the reader emits passes through coverage
        // instrumentation before being written.
        CodeCoverageClassVisitor codeCoverageVisitor = new CodeCoverageClassVisitor(
                cw, 
                classSig, 
                codeCoverageManager,
                configurationData.getFeaturesData().getEnableLineCoverage(),
                configurationData.getExcludesClassesMethods());
        
        // The reader must be accepted before toByteArray, since that traversal is what fills the
        // writer.
        applyCodeCoverage(classLoader, className, reader, codeCoverageVisitor);
        
        final byte[] bytesAfterTransformation = cw.toByteArray();

        if (configurationData.isShowBytecodeAfterInstrumentation()) {
            ClassDumper.dumpClass(className, bytesAfterTransformation);
        }

        // Emitted only after a successful rewrite of a non-test class.
        AgentLifeCycle.notifyEvent(AgentEventCode.COVERAGE_INSTRUMENTATION_PERFORMED);
        return bytesAfterTransformation;
    }


    /**
     * Returns the test transformer's bytes, which may be null so the JVM keeps the original class.
     * For TestNG the detector should see the woven class, so the signature is rebuilt from the
     * transformed bytes when there are any, otherwise the original signature is used.
     */
    protected byte[] detectTestNGDisabledTests(TestClassTransformer testTransformer, ClassSignature classSig, String className) {
        byte[] transformedTests = testTransformer.getBytesAfterTransformation();
        if (testTransformer.getTestFramework().equals(TestFramework.TestNG)) {
            // Use the signature of the transformed bytes when the test transformer produced any
            if (transformedTests != null) {
                classSig = createClassSignature(className, transformedTests);
            }
            TestNGWeavingHelper.getDisabledTestsDetector().discoverLoadedClass(classSig);
        }
        return transformedTests;
    }

    protected void applyCodeCoverage(ClassLoader classLoader, String className,
                                      ClassReader reader,
                                      CodeCoverageClassVisitor codeCoverageClassVisitor) {
        // When API analytics is on, its visitor wraps the coverage visitor, so each event passes
        // through API analytics first and then coverage before reaching the writer.
        if (apaManager.isEnabled()) {
            LOG.debug("Instrumenting class for API analitics: '" + className + "'");
            APAClassVistor apaClassVisitor = new APAClassVistor(codeCoverageClassVisitor);
            // EXPAND_FRAMES makes the reader deliver stack map frames in expanded form to the
            // visitors.
            reader.accept(apaClassVisitor, ClassReader.EXPAND_FRAMES);								
		} else {
            reader.accept(codeCoverageClassVisitor, ClassReader.EXPAND_FRAMES);
            // The method summary is logged only on the coverage-only branch.
            LOG.info("Instrumented class for code coverage:'{}'({}), {}", 
                    className, codeCoverageClassVisitor.getMethodsSumry(), ClassLoaderPrinter.toString(classLoader));
		}
	}
    
    /**
     * Reads the outer transformer's private configuration, manager and pattern fields.
     */
    public static class CustomerClassTransformFilter {
        private CustomerClassTransformer transformer;

        public CustomerClassTransformFilter(CustomerClassTransformer transformer) {
            this.transformer = transformer;
        }

        public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain) {
            // A class is woven only if at least one of code coverage or API analytics is enabled,
            // its name passes the package patterns and its code location is not the excluded jar;
            // evaluation stops at the first failing check.
            return (isCodeCoverageEnable() || isApiCoverageEnable()) &&
                    matchPackagesFilter(className) &&
                    matchJarFilter(className, protectionDomain);
        }

        boolean isCodeCoverageEnable() {
            return transformer.configurationData.getFeaturesData().getEnableCodeCoverage();
        }

        boolean matchJarFilter(String className, ProtectionDomain protectionDomain) {
            // A null exclusion setting disables the jar check entirely.
            if (transformer.configurationData.getJarToExclude() != null) {
                URL location = getClassSource(protectionDomain);
                // Plain substring test on the location URL text, so a setting of "mylib" would
                // also exclude "file:/app/lib/mylib-1.0.jar" or any path containing that text.
                if ((location != null) && location.toString().contains(transformer.configurationData.getJarToExclude())) {
                    LOG.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'",
                            className, location);
                    return false;
                }
            }
            
            return true;
        }

        boolean isApiCoverageEnable() {
            // A null manager counts as disabled here.
            return transformer.apaManager != null && transformer.apaManager.isEnabled();
        }
        
        public boolean matchPackagesFilter(String className) {
            // Excludes win over includes: a class matching both is rejected, and without the debug
            // message.
            if (transformer.excludes.matches(className)) {
                return false;
            }
            
            boolean isMatching = transformer.includes.matches(className);
            if (!isMatching) {
                LOG.debug("Class '{}' packages does not match included packages", className);
            }
			
            return isMatching;
        }

        URL getClassSource(ProtectionDomain protectionDomain) {
            // A missing protection domain or code source yields a null location, which makes the
            // jar filter pass the class.
            if (protectionDomain == null) {
                return null;
            }
            
            CodeSource codeSource = protectionDomain.getCodeSource();
            if (codeSource != null) {
                return codeSource.getLocation();
            }

            return null;
        }
    }
}
