/*
 * Sits between a ClassReader and a ClassWriter and records the visited class's dotted name. For
 * each method, it asks the matcher registered for that class for a replacement visitor. A static
 * marker field is added at visitEnd. If the class already carries that field, methods pass through
 * untouched, so a class is not woven twice. ClassReader reports fields before methods, so the
 * marker is seen before any visitMethod call.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;

public class TestingFrameworksClassVisitor extends ClassVisitor 
{
	private final ILogger log;
	
	private String visitedClassName = null;	

	private TestingFrameworksClasses TestingFrameworksClasses;	
		
	public TestingFrameworksClassVisitor()
	{
		this(null, null, null);
	}
	
	public TestingFrameworksClassVisitor(ClassVisitor cv, ILogFactory logFactory, TestingFrameworksClasses TestingFrameworksClasses)
	{
		super(Opcodes.ASM5, cv);
		this.log = logFactory.getLogger("TestingFrameworksClassVisitor");
		this.TestingFrameworksClasses = TestingFrameworksClasses;
	} 
    
    
    
    /**
     * Set by visitField when the marker appears, including when visitEnd itself adds it through
     * createDataField.
     */
    protected boolean isClassHasBeenWeaved = false; 
    
    private static final String MARKER_FIELD_NAME = "$WeavedByVelradex";

	private static final String MARKER_FIELD_TYPE = "Ljava/lang/Object;";
	
	
	@Override 
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value)
	{
		log.info("visitField - access: " + toLog(access) + ", name: " + toLog(name) + ", desc: " + toLog(desc)
				+ ", value: " + toLog(value));
		
		if (MARKER_FIELD_NAME.equals(name))
		{
			isClassHasBeenWeaved = true;
		}
		
		return super.visitField(access, name, desc, signature, value);
	}
    

	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) 
	{
		log.info("visit - " + 
				"version: " + toLog(version) + ", access: " + toLog(access) + ", name: " + toLog(name)
				+ ", signature: " + toLog(signature) + ", superName: " + toLog(superName)
				+ ", interfaces: " + toLog(interfaces));

		// Stored with dots because the TestingFrameworksClasses keys use dots:
		// org/testng/internal/Invoker becomes org.testng.internal.Invoker.
		visitedClassName = name.replace('/', '.');
		
		super.visit(version, access, name, signature, superName, interfaces);
	}    
    
    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
    {
        // The downstream visitor is created first, so the method is always copied to the writer
        // even when no matcher applies or one fails.
        MethodVisitor methodVisitor = cv.visitMethod(access, name, desc, signature, exceptions);

        if (isClassHasBeenWeaved)
        {
        	return methodVisitor;
        }
        
        try 
	    {
        	AbstractMatcher methodMatcher = TestingFrameworksClasses.get(visitedClassName);
        	
        	if (methodMatcher != null) 
        	{
        		MethodVisitor mv2 = methodMatcher.createMethodVisitor(access, name, desc, signature, exceptions, methodVisitor, visitedClassName);
	        	
	        	if (mv2 != null) {
	        		
	        		log.info("Weaved. Created method visitor of type '{}' for class '{}'", mv2.getClass().getName(), visitedClassName);
	        		
	        		methodVisitor = mv2;
	        	}
	        }
	        
	    } 
	    catch(Exception e)
	    {
	      // A matcher failure is logged and recorded. The unwrapped downstream visitor is still
	      // returned, so this method is written unchanged.
	      log.error("Failed trying to instrument. Error:", e);
	      ErrorsManager.getInstance().setLastErrorAsString(e);
	    }

        return methodVisitor;
    }

	@Override
	public void visitEnd()
	{
		log.info("visitEnd - isClassHasBeenWeaved: '{}', className: '{}'", isClassHasBeenWeaved, visitedClassName);
		
		if (!isClassHasBeenWeaved)
		{
			// Goes through this.visitField, so the new field is logged, sets isClassHasBeenWeaved
			// and reaches the writer.
			createDataField(this, MARKER_FIELD_NAME);
	    }
	}

    private static void createDataField(ClassVisitor visitor, String dataField)
    {
        // A public static transient synthetic Object with no initial value. The synthetic flag
        // marks it as compiler-generated for reflection and tools.
        visitor.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC + Opcodes.ACC_TRANSIENT + Opcodes.ACC_SYNTHETIC,
                dataField, MARKER_FIELD_TYPE, null, null);
    }
    
    private String toLog(Object o)
    {
    	if (o == null)
    	{
    		return "<null>";
    	}
    	
    	return "'" + o.toString() + "'";
    }    
}
