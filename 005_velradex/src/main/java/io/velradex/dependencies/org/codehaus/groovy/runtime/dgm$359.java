/*
 * Exposes the isCase helper of DefaultGroovyMethods for a Map receiver as a meta method. The
 * receiver is cast to Map, the first argument is passed unchanged, and the boolean result is boxed
 * for return.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Map;

public class dgm$359 extends GeneratedMetaMethod {

	public dgm$359 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {
		Map selector = (Map) object;

		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(selector, args[0]));
	}


	/**
	 * Only the single argument goes through coerceArgumentsToClasses; the Map receiver is cast as
	 * given before isCase runs.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);Map selector = ( Map ) object;

		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(selector, coercedArgumentArray[0]));}
}
