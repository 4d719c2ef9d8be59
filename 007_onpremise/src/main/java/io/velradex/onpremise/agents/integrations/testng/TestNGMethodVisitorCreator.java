/*
 * Decides which TestNG listener methods get bytecode instrumentation, and points each one at a
 * static hook in TestNGWeavingHelper. The mapping holds one entry per TestNGTestLevel, keyed by
 * that level's listener class name. Each entry pairs the class's no-argument constructor with
 * modifyTestNgListenerCtor(Object). createMethodVisitor checks every visited method against this
 * mapping. It returns a TestNGMethodVisitor only for a match.
 */
package io.velradex.onpremise.agents.integrations.testng;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMappingVisitorCreator;
import io.velradex.onpremise.agents.tia.config.TiaSettings;
import io.velradex.onpremise.agents.tia.instrumentation.TestNGListenerType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestNGMethodVisitorCreator extends InstrumentMappingVisitorCreator<TestNGCase>
{
    private static Logger LOG = LogFactory.getLogger(TestNGMethodVisitorCreator.class);

    // methods and descriptors to be instrumented
    public static final String CTOR = "<init>";
    /**
     * With the descriptor "()V", only the no-argument constructor of each listener class is
     * matched.
     */
    public static final String LISTENER_CTOR_DESC="()V";
        
    // injected code
	public final static String TEST_NG_WEAVING_HELPER_CLASS = Type.getInternalName(TestNGWeavingHelper.class);
	public final static String MODTIFY_TESTNG_LISTENER_CTOR_METHOD = "modifyTestNgListenerCtor";
	/**
	 * The hook takes a single Object argument and returns void.
	 */
	public final static String MODIFY_TESTNG_LISTENER_CTOR_DESC = "(Ljava/lang/Object;)V";
	
	 public final static InstrumentMapping<TestNGCase> TESTNG_INSTRUMENT_MAPPING = new InstrumentMapping<TestNGCase>(TEST_NG_WEAVING_HELPER_CLASS) {
		 
	        @Override
	        protected Map<String, List<MethodMapping<TestNGCase>>> initMapping() {
	        	Map<String, List<MethodMapping<TestNGCase>>> instrumentationMapping = new HashMap<String, List<MethodMapping<TestNGCase>> >();

	        	// Builds one map entry per test level. Levels that yield the same class name
	        	// overwrite each other in the HashMap, so only the last level's mapping survives.
	        	for(TiaSettings.TestNGTestLevel level: TiaSettings.TestNGTestLevel.values()){ 	
	        		instrumentationMapping.put(TestNGListenerType.toListenerClassName(level, false), 
	        			Arrays.asList(new MethodMapping<TestNGCase>(TestNGCase.ctor,
	        					new MethodKey(CTOR, LISTENER_CTOR_DESC),
	        					new MethodKey(MODTIFY_TESTNG_LISTENER_CTOR_METHOD, MODIFY_TESTNG_LISTENER_CTOR_DESC))
	        			));
	        	}
	        	
	        	return instrumentationMapping;
	        }
	};
		    
    public TestNGMethodVisitorCreator()
    {
        super(TESTNG_INSTRUMENT_MAPPING, TEST_NG_WEAVING_HELPER_CLASS);
    }
       
    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature,
            String[] exceptions, MethodVisitor mv, String className)
    {

    	// The incoming class name is turned into slash form before matching, for example
    	// "a.b.Listener" becomes "a/b/Listener". The same converted name is passed to the visitor.
    	if (TESTNG_INSTRUMENT_MAPPING.match(ClassVisitorHelper.dotToSlash(className), methodName, descriptor))
    	{
    		return new TestNGMethodVisitor(access, methodName, descriptor, mv, ClassVisitorHelper.dotToSlash(className), TESTNG_INSTRUMENT_MAPPING);
    	}

        LOG.debug("Ignored method '{}','{}', class '{}'", methodName, descriptor, className);
        // Returning null tells the caller that this creator supplies no visitor for the method.
        return null;
    }
}
