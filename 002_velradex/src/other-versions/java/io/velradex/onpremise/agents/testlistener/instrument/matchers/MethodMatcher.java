/*
 * Base for matchers that target one method: the constructors fix the wanted name, descriptor and
 * optionally access, signature and exceptions, isMatch compares an incoming method against them,
 * and createMethodVisitor calls the subclass's createConcreteVisitor only on a match, returning
 * null otherwise. Subclasses such as CatalinaStandardContextMatcher just supply the target and the
 * visitor factory.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

import java.util.Arrays;

/**
 * A MethodMatcher is a class that matches a specific method according to its signature name - descriptor - ...etc.
 * If you want to specify the access or signature you may provide it. The default functionality is to ignore access or signature.
 */
public abstract class MethodMatcher extends AbstractMatcher
{
	private int access;
	private String descriptor;
	private String methodName;
	private String signature;
	private String[] exceptions;

    /**
     * JVM access flags are non-negative bit sets, so -1 can mark access as unspecified without
     * clashing with any real value.
     */
    private static final int UNSPECIFIED_ACCESS = -1;

    public MethodMatcher(String methodName, String descriptor) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, null, null);
    }

    public MethodMatcher(String methodName, String descriptor, String signature) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, signature, null);
    }

    public MethodMatcher(String methodName, String descriptor, String[] exceptions) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, null, exceptions);
    }

	public MethodMatcher(int access, String methodName, String descriptor, String signature, String[] exceptions) {
		super();
		this.access = access;
		this.descriptor = descriptor;
		this.methodName = methodName;
		this.signature = signature;
		this.exceptions = exceptions;
	}

	protected boolean isMatch(int access, String methodName, String descriptor, String signature, String[] exceptions, String className)
	{
        if(this.access != UNSPECIFIED_ACCESS && this.access != access){
			return false;
		}
		
		// Name and descriptor are compared in every case; className is not consulted at any step.
		if( this.methodName.equals(methodName) == false) {
			return false;
		}
		
		if( this.descriptor.equals(descriptor) ==  false) {
			return false;
		}
		
		// A null stored signature means any incoming signature, including null, passes.
		if( this.signature != null && this.signature.equals(signature) ==  false) {
			return false;
		}
		
		if( this.exceptions != null )
		{
			// Exceptions are compared as their Arrays.toString text, so order counts: stored
			// {"A","B"} gives "[A, B]" while an incoming {"B","A"} gives "[B, A]" and fails; an
			// incoming null gives "null" and also fails.
			String exceptionsAsString = Arrays.toString(this.exceptions);
			String exceptionsFromParametersAsString = Arrays.toString(exceptions);
			
			if( exceptionsAsString.equals(exceptionsFromParametersAsString) == false) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions, MethodVisitor methodVisitor,
			String className) 
	{
		if(isMatch(access, methodName, descriptor, signature, exceptions, className) == true)
		{
			return createConcreteVisitor(access, methodName, descriptor, methodVisitor, className);
		}
		
		return null;
	}

	/**
	 * This method should create the concrete MethodVisitor
	 */
	protected abstract MethodVisitor createConcreteVisitor(int access, String methodName, String descriptor, MethodVisitor methodVisitor, String className);
	
}
