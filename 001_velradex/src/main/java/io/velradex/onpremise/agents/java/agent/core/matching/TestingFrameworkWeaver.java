/*
 * Rewrites the bytes of classes selected through a TestingFrameworksClasses table. shouldWeave
 * gates weaving by a global feature flag and by class name. transform then runs the bytes through
 * TestingFrameworksClassVisitor into a ClassWriter. Both methods share one name-to-matcher table,
 * built once from the feature configuration at construction.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.ClassDumper;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;

import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * Weaves the classes of the supported testing frameworks.
 *
 */
public class TestingFrameworkWeaver 
{

	private ILogger log;
	
	private ILogFactory logFactory;
	
	private ConfigurationData configuration;

	private TestingFrameworksClasses TestingFrameworksClasses;

	public TestingFrameworkWeaver(LogFactory logFactory, ConfigurationData configuration) 
	{
		this.logFactory = logFactory;
		this.log = logFactory.getLogger("TestingFrameworkWeaver");
		
		this.configuration = configuration;
		// Built once here, so flags are read at construction and later lookups use that snapshot
		// of registered classes.
		this.TestingFrameworksClasses = new TestingFrameworksClasses(configuration.getFeaturesData());
	}
	
    /**
     * Handles the weaving.
     */
    public byte[] transform(ClassLoader classLoader, 
                            String className,
                            Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain,
                            byte[] classBytes) throws IllegalClassFormatException 
    {
    	try
    	{
    		log.info("Instrumenting : " + className);
    	
    		ClassReader reader = new ClassReader(classBytes);
			// Passing the reader lets ASM copy unchanged methods straight from the original bytes.
			// COMPUTE_MAXS recomputes max stack and locals for injected code but does not compute
			// stack map frames.
			ClassWriter cw = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		
			TestingFrameworksClassVisitor classVisitor = new TestingFrameworksClassVisitor(cw, logFactory,
					TestingFrameworksClasses);
		
			// EXPAND_FRAMES delivers stack map frames to the visitor chain in uncompressed form.
			reader.accept(classVisitor, ClassReader.EXPAND_FRAMES);
		
			byte[] bytesAfterTransformation = cw.toByteArray();
		
			if (configuration.isShowBytecodeAfterInstrumentation())
			{
				ClassDumper.dumpClass(className, bytesAfterTransformation, log);
			}
	
			return bytesAfterTransformation;
    	}
    	catch(Exception e)
    	{
    		String message = "Failed weaving to " + className;
    		
    		log.error(message, e);
    		
    		// With this flag set, the failure is only logged and null is returned. Otherwise the
    		// cause's message is folded into an IllegalClassFormatException.
    		if (configuration.getFeaturesData().getIgnoreClassFormatExceptions())
    		{
    			return null;
    		}
    		
    		throw new IllegalClassFormatException(message + ": " + e.getMessage());
    	}
	}

    /**
     * Returns true iff the class should be weaved.
     */
	public boolean shouldWeave(String regularClassName) 
	{
	    // Global switch checked first: when it is off, no class is woven, whatever the table
	    // holds.
	    if (!configuration.getFeaturesData().getEnableTestFrameworksIntegration())
	    {
	    	return false;
	    }
	    
	    return (TestingFrameworksClasses.get(regularClassName) != null);
	}  
	
}
