/*
 * Rewrites class bytecode for process coloring by chaining an ASM ClassReader, a
 * ColoringClassVisitor and a ClassWriter. shouldWeave decides whether a class gets this treatment.
 * It returns false whenever process coloring is disabled in the features data. Otherwise it
 * returns true only when the colored-class lookup has an entry for the name. transform then runs
 * the visitor pass and can dump the result. Any failure is logged, recorded in the errors manager
 * and rethrown as IllegalClassFormatException.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.matching.ColoredClasses;
import io.velradex.onpremise.agents.java.agent.core.visitors.ColoringClassVisitor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * Handles the transformation of colored packages.
 * Transforms each class into a class that sets the Process-Color.
 *
 */
public class ProcessColoringWeaver implements ClassFileTransformer {

	private ILogger log;
	private ConfigurationData configurationData;
	private ColoredClasses coloredClasses;
	private ErrorsManager errorsManager;
	
	
	public ProcessColoringWeaver(ILogger log, ConfigurationData configurationData, ErrorsManager errorsManager) {
		this.log = log;
		this.configurationData = configurationData;
		// The lookup is built once, here, from the features data, and is shared by shouldWeave and
		// by every ColoringClassVisitor that transform creates.
		coloredClasses = new ColoredClasses(configurationData.getFeaturesData());
		this.errorsManager = errorsManager;
	}
	
	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classFileBuffer)
			throws IllegalClassFormatException {
		try {
			log.info("Instrumenting class for process coloring: " + className);
			
			ClassReader reader = new ClassReader(classFileBuffer);
			// Passing the reader lets ASM copy unchanged parts of the class directly. COMPUTE_MAXS
			// recomputes maximum stack size and locals, but not stack map frames.
			ClassWriter classWriter = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
			ColoringClassVisitor coloringClassVisitor = new ColoringClassVisitor(classWriter, coloredClasses);
			// EXPAND_FRAMES hands the visitor uncompressed stack map frames.
			reader.accept(coloringClassVisitor, ClassReader.EXPAND_FRAMES);
			
			byte[] bytesAfterTransformation = classWriter.toByteArray();
			if(configurationData.isShowBytecodeAfterInstrumentation()) {
				ClassDumper.dumpClass(className, bytesAfterTransformation, log);
			}
			
			return bytesAfterTransformation; 
		} catch(Exception e) {
			String message = "Failed adding Process Coloring to " + className;
			log.error(message, e);
			errorsManager.setLastErrorAsString(e);
			// WeavingTransformer catches this and falls back to the original class bytes.
			throw new IllegalClassFormatException(message + ": " + e.getMessage());
		}
	}
	
	public boolean shouldWeave(String className) {
		if(!configurationData.getFeaturesData().getEnableProcessColoring()) {
			return false;
		}

		return coloredClasses.get(className) != null;
	}
}
