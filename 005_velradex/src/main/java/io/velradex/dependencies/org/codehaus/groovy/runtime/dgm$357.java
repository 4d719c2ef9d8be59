/*
 * Exposes the isCase helper of DefaultGroovyMethods for an Object receiver as a meta method. The
 * receiver and first argument are passed on uncast, and the boolean result is boxed before it is
 * returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$357 extends GeneratedMetaMethod {

	public dgm$357 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(object, args[0]));
	}


	/**
	 * Unlike invoke, this runs the arguments through coerceArgumentsToClasses and takes the isCase
	 * argument from the returned array rather than the raw one.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(object, coercedArgumentArray[0]));}
}
