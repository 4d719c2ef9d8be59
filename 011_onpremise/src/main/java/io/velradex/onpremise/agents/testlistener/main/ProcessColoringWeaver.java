/*
 * Rewrites classes for process coloring with ASM. shouldWeave checks the features flag and a
 * colored-class lookup that the constructor builds once, and transform then runs the class bytes
 * through a ColoringClassVisitor. Failures are logged, reported to the agent lifecycle and
 * rethrown.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.ColoredClasses;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring.ColoringClassVisitor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

public class ProcessColoringWeaver implements ClassFileTransformer {
	private static Logger LOG = LogFactory.getLogger(ProcessColoringWeaver.class);
	private TestListenerConfiguration configurationData;
	private ColoredClasses coloredClasses;

	public ProcessColoringWeaver(TestListenerConfiguration configurationData){
		this.configurationData = configurationData;
		// The same lookup serves both the shouldWeave check and the visitor that transform
		// creates.
		this.coloredClasses = new ColoredClasses(configurationData.getFeaturesData());
	}


	@Override
	public byte[] transform(ClassLoader loader, String className,
							Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
							byte[] classFileBuffer) throws IllegalClassFormatException {
		try {
			LOG.info("Instrumenting class for process coloring: " + className);

			ClassReader reader = new ClassReader(classFileBuffer);
			// Passing the reader lets ASM copy unchanged methods as they are. COMPUTE_MAXS
			// recomputes the maximum stack and local sizes but not the stack map frames.
			ClassWriter cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);

			ColoringClassVisitor coloringClassVisitor = new ColoringClassVisitor(cw, coloredClasses);
			reader.accept(coloringClassVisitor, ClassReader.EXPAND_FRAMES);

			byte[] bytesAfterTransformation = cw.toByteArray();
			if(configurationData.isShowBytecodeAfterInstrumentation()) {
				ClassDumper.dumpClass(className, bytesAfterTransformation);
			}
			return bytesAfterTransformation;
		}catch (Exception e){
			String errorMsg = String.format("Failed instrument for process coloring class '%s'", className);
			LOG.error(errorMsg, e);
			AgentLifeCycle.notifyException(ProcessColoringWeaver.class, errorMsg, e);
			// When WeavingTransformer calls this method, the exception reaches its catch-all,
			// which logs a warning and returns null, so the class loads with its original bytes.
			throw new RuntimeException(errorMsg, e);
		}
	}


	public boolean shouldWeave(String className) {
		// With process coloring disabled, no class is woven, whatever the lookup holds.
		if(!configurationData.getFeaturesData().getEnableProcessColoring()){
			return false;
		}

		// A class is woven only when the lookup has an entry for its name. WeavingTransformer
		// passes the dotted form here, e.g. com.acme.Foo, but passes the slash form com/acme/Foo
		// to transform.
		return (coloredClasses.get(className) != null);
	}

}
