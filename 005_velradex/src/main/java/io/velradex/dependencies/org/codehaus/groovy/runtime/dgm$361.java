/*
 * Exposes DefaultGroovyMethods.isDigit for Character receivers as a meta method that takes no
 * arguments. The receiver is cast to Character, and the boolean answer is boxed so it can be
 * returned as Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$361 extends GeneratedMetaMethod {

	public dgm$361 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {
		// Only a Character receiver passes the cast; a one-letter String such as "a" fails with
		// ClassCastException.
		return DefaultTypeTransformation.box(DefaultGroovyMethods.isLetter((Character)object));
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultTypeTransformation.box(DefaultGroovyMethods.isLetter((Character)object));}
}
