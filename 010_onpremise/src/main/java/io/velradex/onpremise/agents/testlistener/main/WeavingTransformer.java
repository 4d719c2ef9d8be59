/*
 * Offers each class the JVM loads to a fixed chain of instrumenters, and stops at the first step
 * that claims the class. Returning null tells the JVM to keep the original bytes. For every named
 * class it first runs side effects: agent detection, a stack trace dump when the name matches a
 * pattern, and class-source logging when that feature is on. Classes outside the "io.velradex"
 * prefix then go to the class loader transformer. Process coloring, code coverage and testing
 * framework weaving follow, in that order. Any Throwable is logged and reported as a warning, and
 * the class loads unmodified.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.classloader.ClassLoaderTransformer;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.DebugClassDumper;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.CustomerClassTransformer;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentsDetector;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.TestingFrameworkWeaver;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class WeavingTransformer implements ClassFileTransformer {

    private static Logger LOG = LogFactory.getLogger(WeavingTransformer.class);

    private TestListenerConfiguration configuration;
    private CustomerClassTransformer customerClassTransformer;
    private ProcessColoringWeaver processColoringWeaver;
    private TestingFrameworkWeaver testingFrameworkWeaver;
    private ClassLoaderTransformer classLoaderTransformer;
    /**
     * Matched against dotted class names; a hit dumps the current stack trace, which shows what
     * triggered that class load.
     */
    private WildcardPattern includedClassesLoadingStackTrace;

    /**
     * Every helper is built once from the same configuration; the coverage and TIA managers go
     * only to the customer class transformer.
     */
    public WeavingTransformer(TestListenerConfiguration configuration, ICodeCoverageManager codeCoverageManager, TIAManager tiaManager) {
        this.configuration = configuration;
        customerClassTransformer = new CustomerClassTransformer(configuration, codeCoverageManager, tiaManager);
        processColoringWeaver = new ProcessColoringWeaver(configuration);
        testingFrameworkWeaver = new TestingFrameworkWeaver(configuration);
        classLoaderTransformer = new ClassLoaderTransformer(configuration.getClassLoadersExcluded());
        includedClassesLoadingStackTrace = new WildcardPattern(configuration.getIncludedClassesLoadingStackTrace());
    }

    @Override
    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException {
        // The JVM may pass a null name, for example for hidden classes; null here leaves the bytes
        // untouched.
        if (className == null) {
            return null;
        }

        try {
            // The JVM gives internal names such as "java/lang/String"; pattern checks use
            // "java.lang.String", while the weavers still receive the slash form.
            String regularClassName = ClassVisitorHelper.slashToDot(className);

            AgentsDetector.detectAgentAndNotifyCockpit(regularClassName);

            if (includedClassesLoadingStackTrace.matches(regularClassName)) {
                StackTraceDumper.dumpStackTraceToLog(LOG, String.format("loading of class '%s'", regularClassName));
            }

            FeaturesData featuresData = configuration.getFeaturesData();
            if (featuresData.getLogClassSource()) {
                logClassSource(className, protectionDomain, classLoader);
            }

            // The agent's own classes skip this step, and a non-null result ends the chain, so a
            // class loader class is never also woven for coverage or tests.
            if (!regularClassName.startsWith("io.velradex")) {
                byte[] instrumented = classLoaderTransformer.transform(classLoader, regularClassName,
                        classBeingRedefined, protectionDomain, classBytes);
                if (instrumented != null) {
                    return instrumented;
                }
            }

            DebugClassDumper debugClassDumper = DebugClassDumper.getInstance();
            // Process coloring takes precedence: a class it claims is never offered to the
            // coverage or testing framework weavers.
            if (processColoringWeaver.shouldWeave(regularClassName)) {
                return debugClassDumper.printDumpAndReturn(
                        className, classBytes,
                        processColoringWeaver.transform(
                                classLoader, className, classBeingRedefined, protectionDomain, classBytes));
            }

            // A null result means coverage did not instrument the class; only then is the testing
            // framework weaver asked, so a class gets at most one of the two.
            byte[] transformedForCodeCoverage = customerClassTransformer.transform(
                    classLoader, className, classBeingRedefined, protectionDomain, classBytes);
            if (transformedForCodeCoverage != null) {
                return debugClassDumper.printDumpAndReturn(className, classBytes,
                        transformedForCodeCoverage);
            }

            if (testingFrameworkWeaver.shouldWeave(regularClassName)) {
                return debugClassDumper.printDumpAndReturn(
                        className, classBytes,
                        testingFrameworkWeaver.transform(
                                classLoader, className, classBeingRedefined, protectionDomain, classBytes));
            }

            // Reached only when no step claimed the class; the method then falls through and
            // returns null.
            LOG.debug("Ignored class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));

        } catch (Throwable e) {
            // Catching Throwable keeps any failure from escaping into class loading; the final
            // null makes the class load with its original bytes.
            String errorMsg = String.format("transform of class '%s' cannot be handled due to error: '%s'",
                    ClassVisitorHelper.slashToDot(className), e);
            LOG.warn(errorMsg, e);
            AgentLifeCycle.notifyWarningMsg(String.format("error at %s: %s", getClass().getName(), errorMsg));
        }

        return null;
    }

    private void logClassSource(final String className, final ProtectionDomain protectionDomain, final ClassLoader classLoader) {
        URL location = getClassSource(protectionDomain);
        if (location != null) {
            LOG.debug("Class '{}' is from source '{}' loaded by {}.", className, location, ClassLoaderPrinter.toString(classLoader));
        }
    }

    /**
     * Returns null when either the protection domain or its code source is absent, and
     * logClassSource then logs nothing.
     */
    private URL getClassSource(final ProtectionDomain protectionDomain) {
        if (protectionDomain  == null) {
            return null;
        }
        CodeSource codeSource = protectionDomain.getCodeSource();
        if (codeSource != null) {
            return codeSource.getLocation();
        }

        return null;
    }

}
