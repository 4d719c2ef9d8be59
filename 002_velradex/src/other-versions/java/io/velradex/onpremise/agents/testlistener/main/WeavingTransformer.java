/*
 * Serves as the single ClassFileTransformer the agent registers, routing each loaded class to at
 * most one instrumenter. Classes outside the io.velradex packages go first to a class-loader
 * transformer. After that, process coloring, code coverage and testing-framework weaving are tried
 * in that order, and the first step that claims the class decides the result. Optional diagnostics
 * dump a stack trace for selected class names and log where a class was loaded from.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.apianalytics.core.APAManager;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.classloader.ClassLoaderTransformer;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.StackTraceDumper;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageWeaver;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.TestingFrameworkWeaver;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * Weaving transformer - the entry point for a class that should be instrumented
 */
public class WeavingTransformer implements ClassFileTransformer
{
	private static Logger LOG = LogFactory.getLogger(WeavingTransformer.class);
	
	private ConfigurationData configuration;
	
	private CodeCoverageWeaver codeCoverageWeaver;
	private ProcessColoringWeaver processColoringWeaver;
	private TestingFrameworkWeaver testingFrameworkWeaver;
	private ClassLoaderTransformer classLoaderTransformer;
	private ErrorsManager errorsManager;
	/**
	 * Built from configured class-name patterns; a loading stack trace is dumped for each class
	 * whose dotted name matches.
	 */
	private WildcardPattern includedClassesLoadingStackTrace;
	
	public WeavingTransformer(ConfigurationData configuration,  
							  ICodeCoverageManager codeCoverageManager,  
							  APAManager apaManager,
							  ErrorsManager errorsManager) 
	{
        this.configuration = configuration;
		
		codeCoverageWeaver = new CodeCoverageWeaver(configuration, codeCoverageManager, apaManager, errorsManager);
		processColoringWeaver = new ProcessColoringWeaver(configuration, errorsManager);
        testingFrameworkWeaver = new TestingFrameworkWeaver(configuration);
		classLoaderTransformer = new ClassLoaderTransformer();
		
		this.errorsManager = errorsManager;
		includedClassesLoadingStackTrace = new WildcardPattern(configuration.getIncludedClassesLoadingStackTrace());
	}

	@Override
	public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classBytes) throws IllegalClassFormatException  
	{
        try 
        {
			// A null name gets null back, which tells the JVM to keep the class as it is.
			if(className == null) return null;
			
			// The JVM passes internal names such as "java/net/URL"; matching and the class-loader
			// transformer use the dotted "java.net.URL", while the weavers still receive the slash
			// form.
			String regularClassName = ClassVisitorHelper.slashToDot(className);
			if(includedClassesLoadingStackTrace.matches(regularClassName))
			{
				StackTraceDumper.dumpStackTraceToLog(LOG, String.format("loading of class '%s'", regularClassName));
			}
				
			FeaturesData featuresData = configuration.getFeaturesData();
			if(featuresData.getLogClassSource())
		    {
		    	logClassSource(className, protectionDomain, classLoader);
		    }

			// velradex classes are not passed to the class loader transformer
			if(!regularClassName.startsWith("io.velradex")) 
			{
				// try to transform new class loader
				byte[] instrumented = classLoaderTransformer.transform(classLoader, regularClassName, classBeingRedefined, protectionDomain, classBytes);

				// When the class-loader transformer returns bytes, the class is not offered to any
				// other weaver.
				if (instrumented != null) return instrumented;
			}

			// try to transform the class itself
			if (processColoringWeaver.shouldWeave(regularClassName))
				return processColoringWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);

			byte[] transformedForCodeCoverage = codeCoverageWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
			// A null from the coverage weaver means it did not take the class, so control falls
			// through to the testing-framework check.
			if (transformedForCodeCoverage != null) return transformedForCodeCoverage;

			if(testingFrameworkWeaver.shouldWeave(regularClassName))
				return testingFrameworkWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);

			LOG.debug("Ignored class :'{}', {}", className, ClassLoaderPrinter.toString(classLoader));
		}
        // Any error during weaving is logged and the original bytes are returned, so the class can still be loaded.
        catch (Throwable e)
        {
        	LOG.error("Weaving failed due to an unexpected error. Returning original bytes. Error: ", e);
			errorsManager.setLastErrorAsString(e);
			return classBytes;
        }
        
        // Reached only when no step produced bytes, telling the JVM the class is unchanged.
        return null;
	}


    private void logClassSource(String className, ProtectionDomain protectionDomain, ClassLoader classLoader)
    {
    	// Nothing is logged when the class has no protection domain, no code source or no
    	// location.
    	URL url = getClassSource(protectionDomain);
        if(url != null)
        {
            LOG.debug("Class '{}' is from source '{}' loaded by {}.", className, url, ClassLoaderPrinter.toString(classLoader));
        }
    }
    
    /**
     * Resolves the code source location, such as the jar or directory URL, or returns null when
     * either link is missing.
     */
    private URL getClassSource(ProtectionDomain protectionDomain) 
    {
        if (protectionDomain == null) 
        {
            return null;
        }

        CodeSource codeSource = protectionDomain.getCodeSource();
        if (codeSource != null) 
        {
            return codeSource.getLocation();
        }

        return null;
    }
}
