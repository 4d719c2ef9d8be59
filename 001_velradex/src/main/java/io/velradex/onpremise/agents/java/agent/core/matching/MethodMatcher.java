/*
 * Matches one method by exact name and descriptor, and optionally by access flags, generic
 * signature and exception list. Subclasses supply these criteria through a constructor.
 * createMethodVisitor runs isMatch and calls createConcreteVisitor only when it succeeds.
 * Otherwise it returns null, so the caller keeps the original visitor.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;

import java.util.Arrays;

abstract public class MethodMatcher extends AbstractMatcher {

	private int access;
	private String descriptor;
	private String methodName;
	private String signature;
	private String[] exceptions;
	
	/**
	 * Sentinel meaning any access flags are accepted. JVM access flags are non-negative, so -1
	 * never equals a real value.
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
		
		this.access = access;
		this.descriptor = descriptor;
		this.methodName = methodName;
		this.signature = signature;
		this.exceptions = exceptions;
	}

	/**
	 * A null signature or exception list in this matcher skips that check. methodName and
	 * descriptor must be non-null here because equals is called on them.
	 */
	protected boolean isMatch(int access, String methodName, 
		    String descriptor, String signature, String[] exceptions, String className) {
		
		if ((this.access != UNSPECIFIED_ACCESS) && (this.access != access)) {
			return false;
		}
		
		if (!this.methodName.equals(methodName)) {
			return false;
		}
	    
		if (!this.descriptor.equals(descriptor)) {
			return false;
		}

		if ((this.signature != null) && (!this.signature.equals(signature))) {
			return false;
		}
		
		// The comparison is order-sensitive through the array text. {"A","B"} gives "[A, B]" and
		// does not match {"B","A"}. A method whose exception list is null gives "null" and fails
		// against any list this matcher holds.
		if (this.exceptions != null) {
			
			String exceptionsAsString = Arrays.toString(this.exceptions);
			String exceptionsFromParametersAsString = Arrays.toString(exceptions);
			
			if (!exceptionsAsString.equals(exceptionsFromParametersAsString)) {
				return false;
			}
		}
		
		return true;
		
	}
	
	@Override
	public MethodVisitor createMethodVisitor(int access, String methodName, 
		    String descriptor, String signature, String[] exceptions, MethodVisitor mv, String className) {
		
		if (isMatch(access, methodName, descriptor, signature, exceptions, className)) {
			
			return createConcreteVisitor(access, methodName, descriptor, mv, className);
		}
		else {
			return null;
		}

	}

	/**
	 * Creates the method visitor to use for a method this matcher matched.
	 */
	abstract protected MethodVisitor createConcreteVisitor(int access, String methodName, String descriptor, MethodVisitor mv, String className);
}
