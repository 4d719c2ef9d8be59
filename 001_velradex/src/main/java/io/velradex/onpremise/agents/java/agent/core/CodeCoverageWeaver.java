/*
 * Decides which loaded classes get code-coverage instrumentation and rewrites their bytecode with
 * ASM. shouldWeave applies its filters in this order: the coverage feature flag, excluded
 * class-loader types, an excluded JAR substring in the code source location, and then the exclude
 * and include class-name patterns. transform builds a class signature from the original bytes and
 * runs the class through CodeCoverageClassVisitor, which receives the coverage manager, then
 * returns the rewritten bytes. It can dump the bytecode before and after. Any failure is logged,
 * recorded in ErrorsManager and rethrown.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.commons.signatures.ClassSignatureFactory;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.visitors.CodeCoverageClassVisitor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class CodeCoverageWeaver implements WeavingClassTransformer {
	
	private ILogger log;
	private ConfigurationData configurationData;
	private ICodeCoverageManager codeCoverageManager;
	
	private WildcardPattern includes;
	private WildcardPattern excludes;
	/**
	 * Matched against the class name of the class loader, not against the woven class name.
	 */
	private WildcardPattern classLoadersExcluded;
	
	private ErrorsManager errorsManager;
	
	public CodeCoverageWeaver(ILogger log, ConfigurationData configurationData, ICodeCoverageManager codeCoverageManager, ErrorsManager errorsManager,
			WildcardPattern includes, WildcardPattern excludes, WildcardPattern classLoadersExcluded) {
		this.log = log;
		this.configurationData = configurationData;
		this.codeCoverageManager = codeCoverageManager;
		this.errorsManager = errorsManager;
		this.includes = includes;
		this.excludes = excludes;
		this.classLoadersExcluded = classLoadersExcluded;
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classFileBuffer) throws IllegalClassFormatException {
		
        try {
        	log.info("Instrumenting class for code coverage: '" + className + "'");
        	 
    		// Built from the unmodified bytes, with the line-coverage flag passed to the factory.
    		ClassSignature classSig = createClassSignature(className, classFileBuffer);
    		
        	if (configurationData.isShowBytecodeBeforeInstrumentation()) {
        		ClassDumper.dumpClass(className, classFileBuffer, log);
        	}
        	
            // Create ClassReader and ClassWriter
            ClassReader reader = new ClassReader(classFileBuffer);
            ClassWriter cw = null;
            // Passing the reader lets ASM copy the original constant pool. With line coverage,
            // COMPUTE_MAXS makes ASM recompute the maximum stack size and locals of the rewritten
            // methods; with flags of 0 nothing is computed.
            if (configurationData.getFeaturesData().getEnableLineCoverage()) {            	
            	cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            } else {            	
            	cw = new ClassWriter(reader, 0);
            }
            
            boolean enableLineCoverage = configurationData.getFeaturesData().getEnableLineCoverage();
            // The cast requires the injected manager to be a CodeCoverageManager; any other
            // implementation throws ClassCastException, which the catch below turns into a
            // RuntimeException.
            ClassVisitor codeCoverageVisitor = new CodeCoverageClassVisitor(cw, classSig, (CodeCoverageManager)codeCoverageManager, enableLineCoverage);
            
            // EXPAND_FRAMES passes stack map frames to the visitor in expanded form.
            reader.accept(codeCoverageVisitor, ClassReader.EXPAND_FRAMES);
            
            byte[] bytesAfterTransformation = cw.toByteArray();
            
            if (configurationData.isShowBytecodeAfterInstrumentation()) {
        		ClassDumper.dumpClass(className, bytesAfterTransformation, log);
        	}
                        
            return bytesAfterTransformation;
            
        } catch (Exception e) {
        	String message = "Failed adding Code Coverage instrumentation to " + className;
        	log.error(message, e);
        	errorsManager.setLastErrorAsString(e);
            throw new RuntimeException(message, e);
        }
	}

	@Override
	public boolean shouldWeave(String className) {
		// Exclusion wins over inclusion; a name that matches neither pattern is not woven.
		if (excludes.matches(className)) {
			return false;
		}
		
		boolean isIncluded = includes.matches(className);
		if (isIncluded) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A null class loader skips the loader check, and a null jarToExclude skips the JAR check; the
	 * name patterns always decide last.
	 */
	public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain) {
		
		if (!configurationData.getFeaturesData().getEnableCodeCoverage()) {
			return false;
		}

		if (classLoadersExcluded != null && classLoader != null && classLoadersExcluded.matches(classLoader.getClass().getName())) {
			return false;
		}
		
		if (configurationData.getJarToExclude() != null) {
			
			URL location = getClassSource(protectionDomain);
			// A plain substring test on the location text: a location such as
			// file:/app/lib/foo.jar is skipped when jarToExclude is "foo.jar".
			if (location != null && location.toString().contains(configurationData.getJarToExclude())) {
				log.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'", className, location);
				return false;
			}
		}
		
		boolean shouldWeave = this.shouldWeave(className);
		return shouldWeave;
	}

	/**
	 * Returns null when the protection domain or its code source is missing, and the JAR check
	 * then lets the class through.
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
	
	private ClassSignature createClassSignature(String regularClassName, byte[] bytes) {
		ClassSignature signature = null;
        log.debug("createClassSignature - resourceName:  '{}'", regularClassName);
        InputStream stream = new ByteArrayInputStream(bytes);
        signature = ClassSignatureFactory.createSignatureForFile(stream, configurationData.getFeaturesData().getEnableLineCoverage());
        
        // A null signature only causes a warning; transform still passes it to the visitor.
        if (signature == null) {
        	log.warning("signature is null for class:  '{}'", regularClassName);
        }
        else {
            log.debug("Created the following signature:  '{}'", signature);
        }
                
        return signature;
	}
}
