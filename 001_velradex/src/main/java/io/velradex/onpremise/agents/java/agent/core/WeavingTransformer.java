/*
 * Serves as the agent's class file transformer and hands each class to at most one of three
 * weavers. Process coloring is checked first, then code coverage, then testing-framework hooks.
 * The constructor builds all three from the same configuration. It compiles the include, exclude
 * and class-loader-exclusion wildcards for the coverage weaver only. transform matches on the
 * dotted class name but passes the original slash name and bytes to the chosen weaver. Returning
 * null leaves the class unchanged. Any exception is logged, recorded and answered with the
 * untouched bytes.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.FeaturesData;
import io.velradex.onpremise.agents.java.agent.core.matching.TestingFrameworkWeaver;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * Transforms classes during classloading using ASM.
 * Adds code to track method calls.
 *
 */
public class WeavingTransformer implements ClassFileTransformer {

	
	private ConfigurationData configuration;
	private ILogger log;
	private CodeCoverageWeaver codeCoverageWeaver;
	private ProcessColoringWeaver processColoringWeaver;
	private TestingFrameworkWeaver testingFrameworkWeaver;
	private ErrorsManager errorsManager;

	/**
	 * Instantiate ClassFileTransformer and the weavers it delegates to.
	 */
	public WeavingTransformer(ConfigurationData configuration, LogFactory logFactory, 
			ICodeCoverageManager codeCoverageManager, ErrorsManager errorsManager) {
		this.configuration = configuration;
		this.log = logFactory.getLogger("ClassTransformer");
		
		// These wildcard patterns are used only by the coverage weaver.
		WildcardPattern includes = new WildcardPattern(configuration.getIncludes());
		WildcardPattern excludes = new WildcardPattern(configuration.getExcludes());
		WildcardPattern classLoadersExcluded = new WildcardPattern(configuration.getClassLoadersExcluded());
		
		ILogger codeCoverageWeaverLog = logFactory.getLogger("CodeCoverageWeaver");
		codeCoverageWeaver = new CodeCoverageWeaver(codeCoverageWeaverLog, configuration, codeCoverageManager, errorsManager, includes, excludes, classLoadersExcluded);
		
		ILogger processColoringWeaverLog = logFactory.getLogger("ProcessColoringWeaver");
		processColoringWeaver = new ProcessColoringWeaver(processColoringWeaverLog, configuration, errorsManager);
		
		// initialize weavers for testing frameworks
		testingFrameworkWeaver = new TestingFrameworkWeaver(logFactory, configuration);
		
		this.errorsManager = errorsManager;
	}

	@Override
	public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classBytes)
			throws IllegalClassFormatException {
		try {
			if(className == null) {
				// The instrumentation API can pass a null name; such classes are never woven.
				return null;
			}
			
			// For example, "org/example/Foo" becomes "org.example.Foo". The weavers' shouldWeave
			// checks receive this dotted form.
			String regularClassName = className.replace('/', '.');
			
			FeaturesData featuresData = configuration.getFeaturesData();
			if(featuresData.getLogClassSource()) {
				logClassSource(className, protectionDomain, classLoader);
			}
			
			
			// Order matters: a class that is both colored and matched for coverage is only
			// colored, because the first match returns.
			if (processColoringWeaver.shouldWeave(regularClassName)) {
				return processColoringWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
			}
			
			if(codeCoverageWeaver.shouldWeave(regularClassName, classLoader, protectionDomain)) {
				return codeCoverageWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
			}
			
			if(testingFrameworkWeaver.shouldWeave(regularClassName)) {
				return testingFrameworkWeaver.transform(classLoader, className, classBeingRedefined, protectionDomain, classBytes);
			}
			
			// class does not match 'includes' pattern
			log.debug("Ignoring class since it doesn't match any 'includes' filter. Class: " + className);
			// Null tells the JVM the class is loaded without changes.
			return null;
			
		} catch (Exception e) { 
			log.error("Weaving failed due to an unexpected error. Returning original bytes. Error: ", e);
			errorsManager.setLastErrorAsString(e);
			
			// Returning the input bytes lets the class still load unmodified. This includes when
			// ProcessColoringWeaver throws IllegalClassFormatException.
			return classBytes;
		}
	}

	/**
	 * Nothing is logged when no code source location is known.
	 */
	private void logClassSource(String className, ProtectionDomain protectionDomain, ClassLoader classLoader) {
		URL location = getClassSource(protectionDomain);
		if (location != null) {
			log.debug("Class '{}' is from source '{}' loaded by classLoader '{}'.", className, location, classLoader);
		}
	}
	
	/**
	 * Returns null when either the protection domain or its code source is missing.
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
