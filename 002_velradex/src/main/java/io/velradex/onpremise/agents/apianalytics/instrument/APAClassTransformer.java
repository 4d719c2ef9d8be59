/*
 * Decides, for each class the JVM loads, whether to rewrite its bytecode with ASM. transform hands
 * the internal class name to shouldWeave, and only matching classes go on to instrumentClass.
 * instrumentClass streams the bytes through APAClassVistor into a ClassWriter.
 */
package io.velradex.onpremise.agents.apianalytics.instrument;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.filefilters.WildcardPattern;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class APAClassTransformer implements ClassFileTransformer 
{
	private static Logger LOG = LogFactory.getLogger(APAClassTransformer.class);
	
	private WildcardPattern includesFilter;
	private WildcardPattern excludesFilter;

	public APAClassTransformer(String packagesInclude, String packagesExclude)
	{
		includesFilter = new WildcardPattern(packagesInclude);
		excludesFilter = new WildcardPattern(packagesExclude);
	}
	
	public byte[] transform(
			ClassLoader loader,
			String className,
			Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain,
			byte[] classFileBuffer)
			throws IllegalClassFormatException 
	{
		// A null className is skipped here, so the filters never see it.
		if (className == null || !shouldWeave(className))
		{
			LOG.trace("Ignored since not matches 'includes' filter class:" + className);
			// Returning null tells the JVM to keep the original class bytes unchanged.
			return null;
		}
		
		return instrumentClass(loader,  className,  classBeingRedefined,  protectionDomain,  classFileBuffer);
		
	}

	private byte[] instrumentClass(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classFileBuffer) throws IllegalClassFormatException 
	{
		LOG.trace("Instrument if relevant class '{}'", ClassVisitorHelper.slashToDot(className));
		ClassReader reader = new ClassReader(classFileBuffer);
		// Passing the reader lets ASM copy unchanged parts straight across. Flags 0 means ASM
		// computes no max stack sizes or frames, so the visitor's output must keep them valid
		// itself.
		ClassWriter cw = new ClassWriter(reader, 0);
		ClassVisitor apaClassVisitor = new APAClassVistor(cw);
		reader.accept(apaClassVisitor, ClassReader.EXPAND_FRAMES);
		return cw.toByteArray();
	}
	
	public boolean shouldWeave(String className) 
	{
		// Exclusion wins: a name matching both filters is not woven.
		if (excludesFilter.matches(className))
		{
			return false;
		}
		return includesFilter.matches(className);
	}
}
