/*
 * Adds process-coloring instrumentation to a class by running its bytecode through an ASM coloring
 * visitor, driven by a set of colored classes built from the features configuration. The caller is
 * expected to check shouldWeave first, because transform instruments whatever class it is given.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.ColoredClasses;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringClassVisitor;
import io.velradex.onpremise.agents.testlistener.utils.ClassDumper;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class ProcessColoringWeaver implements ClassFileTransformer
{
	private static Logger log = LogFactory.getLogger(ProcessColoringWeaver.class);
	
	private ConfigurationData configurationData;
	private ColoredClasses coloredClasses;
	private ErrorsManager errorsManager;
	
	public ProcessColoringWeaver(ConfigurationData configurationData, ErrorsManager errorsManager)
	{
        this.configurationData = configurationData;
        this.coloredClasses = new ColoredClasses(configurationData.getFeaturesData());
        this.errorsManager = errorsManager;
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
		    				ProtectionDomain protectionDomain, byte[] classFileBuffer) throws IllegalClassFormatException
	{
		try
		{
			log.info("Instrumenting class for process coloring: " + className);

			ClassReader reader = new ClassReader(classFileBuffer);		
			// Passing the reader lets ASM copy unchanged methods directly; COMPUTE_MAXS recomputes
			// max stack and locals after instructions are added.
			ClassWriter cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);

			ColoringClassVisitor coloringClassVisitor = new ColoringClassVisitor(cw, coloredClasses);
			// EXPAND_FRAMES hands stack map frames to the visitor in expanded form.
			reader.accept(coloringClassVisitor, ClassReader.EXPAND_FRAMES);
			byte[] bytesAfterTransformation = cw.toByteArray();
			
			if (configurationData.isShowBytecodeAfterInstrumentation())
			{
				ClassDumper.dumpClass(className, bytesAfterTransformation);
			}
			return bytesAfterTransformation;
		}
		catch (Exception e)
		{
			// The failure is logged and recorded in the errors manager, then rethrown as
			// IllegalClassFormatException carrying the original message.
			String message = "Failed adding Process Coloring to " + className;
			log.error(message, e);
			errorsManager.setLastErrorAsString(e);
			throw new IllegalClassFormatException(message + ": " + e.getMessage());
		}
	}

	public boolean shouldWeave(String className)
	{
		// A class is woven only when process coloring is enabled and the colored-class set has an
		// entry for its dotted name.
		if(!configurationData.getFeaturesData().getEnableProcessColoring()) return false;
		
		return coloredClasses.get(className) != null;
	}
}
