/*
 * Acts as the single class file transformer and routes each loaded class to at most one of several
 * weavers. It first runs optional diagnostics: a stack trace dump for classes that match a
 * configured wildcard pattern, and a log of the class's code source. It then tries, in order, the
 * class-loader transformer, process coloring, code-coverage instrumentation and testing-framework
 * weaving, and returns the first rewritten bytes. A null result leaves the class unchanged, and
 * any Throwable is caught, logged as a warning and reported to the lifecycle, so a weaving failure
 * falls back to the original bytes.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.classloader.ClassLoaderTransformer;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.codecoverage.CustomerClassTransformer;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.TestingFrameworkWeaver;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class WeavingTransformer implements ClassFileTransformer {

    private static Logger LOG = LogFactory.getLogger(WeavingTransformer.class);

    private ConfigurationData configuration;
    private CustomerClassTransformer customerClassTransformer;
    private ProcessColoringWeaver processColoringWeaver;
    private TestingFrameworkWeaver testingFrameworkWeaver;
    private ClassLoaderTransformer classLoaderTransformer;
    /**
     * Built from configuration. Classes whose dotted names match have the stack trace of their
     * loading written to the log.
     */
    private WildcardPattern includedClassesLoadingStackTrace;

    /**
     * All weavers share one configuration, and the coverage transformer also receives the coverage
     * and TIA managers.
     */
    public WeavingTransformer(ConfigurationData configuration, CodeCoverageManager codeCoverageManager, TIAManager tiaManager) {
        this.configuration = configuration;
        this.customerClassTransformer = new CustomerClassTransformer(configuration, codeCoverageManager, tiaManager);
        this.processColoringWeaver = new ProcessColoringWeaver(configuration);
        this.testingFrameworkWeaver = new TestingFrameworkWeaver(configuration);
        this.classLoaderTransformer = new ClassLoaderTransformer();
        this.includedClassesLoadingStackTrace = new WildcardPattern(configuration.getIncludedClassesLoadingStackTrace());
    }


    @Override
    public byte[] transform(ClassLoader classLoader, String className,  Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException {
        // ignore java classes or dynamic Lambda classes
        if (className == null) {
            return null;
        }

        try {
            // Converts the JVM's internal name to dotted form, e.g. com/acme/Foo becomes
            // com.acme.Foo. The shouldWeave checks and the class-loader transformer use this form,
            // while the other transform calls get the original name.
            String regularClassName = ClassVisitorHelper.slashToDot(className);

            if(includedClassesLoadingStackTrace.matches(regularClassName)){
                StackTraceDumper.dumpStackTraceToLog(LOG, String.format("loading of class '%s'", regularClassName));
            }

            FeaturesData featuresData = configuration.getFeaturesData();
            if(featuresData.getLogClassSource()){
                logClassSource(className, protectionDomain, classLoader);
            }

            // The agent's own io.velradex classes never get the class-loader hooks, though later
            // weavers can still match them.
            if(!regularClassName.startsWith("io.velradex")) {
                // Returns at once when the class-loader transformer rewrites the class, so that
                // class gets none of the later weavers in this pass.
                byte[] instrumented = classLoaderTransformer.transform(classLoader, regularClassName, classBeingRedefined, protectionDomain, classBytes);
                if (instrumented != null) {
                    return instrumented;
                }
            }

            // Order matters: a class selected for process coloring returns or fails here and is
            // never offered to coverage or testing-framework weaving.
            if(processColoringWeaver.shouldWeave(regularClassName)) {
                return processColoringWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
            }

            // The coverage transformer makes its own choice, and a null return means it did not
            // instrument this class.
            byte[] transformedForCodeCoverage = customerClassTransformer.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
            if (transformedForCodeCoverage != null) {
                return transformedForCodeCoverage;
            }

            // Testing-framework weaving is reached only by classes that neither coloring nor
            // coverage took.
            if(testingFrameworkWeaver.shouldWeave(regularClassName)) {
                return testingFrameworkWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
            }

            LOG.debug("Ignored class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));

            // none of the transformers applied to this class
            return null;

        } catch (Throwable e) {
            // Exceptions from the weavers land here, such as the RuntimeException from
            // ProcessColoringWeaver. Returning null keeps the original bytes instead of failing
            // the class load.
            String errorMsg = String.format("transform of class '%s' cannot be handled due to error: '%s'", ClassVisitorHelper.slashToDot(className), e.toString());
            LOG.warn(errorMsg, e);
            AgentLifeCycle.notifyWarningMsg(String.format("error at %s: %s", getClass().getName(), errorMsg));
            return null;
        }
    }

    private void logClassSource(String className, ProtectionDomain protectionDomain, ClassLoader classLoader) {
        URL location = getClassSource(protectionDomain);
        if (location != null) {
            LOG.debug("Class '{}' is from source '{}' loaded by {}.", className, location, ClassLoaderPrinter.toString(classLoader));
        }
    }

    /**
     * The protection domain or its code source may be null. Either case yields null, and
     * logClassSource then logs nothing.
     */
    private URL getClassSource(ProtectionDomain protectionDomain) {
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
