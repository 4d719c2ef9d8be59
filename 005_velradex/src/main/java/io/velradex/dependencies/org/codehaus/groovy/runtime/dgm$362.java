/*
 * Exposes DefaultGroovyMethods.isLetter for Character receivers as a meta method that takes no
 * arguments. Both entry points cast the receiver to Character and box the boolean result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$362 extends GeneratedMetaMethod {

	public dgm$362 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {
		// The cast admits only Character, so an Integer or String receiver fails here before the
		// helper is reached.
		return DefaultTypeTransformation.box(DefaultGroovyMethods.isLetterOrDigit((Character)object));
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultTypeTransformation.box(DefaultGroovyMethods.isLetterOrDigit((Character)object));}
}
