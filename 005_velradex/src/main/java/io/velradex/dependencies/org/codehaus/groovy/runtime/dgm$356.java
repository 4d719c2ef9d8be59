/*
 * Exposes the isCase helper of DefaultGroovyMethods for two Numbers as a meta method. The receiver
 * and first argument are cast to Number, and the boolean result is boxed. doMethodInvoke first
 * coerces the argument through the CachedClass of the first parameter, then casts it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$356 extends GeneratedMetaMethod {

	public dgm$356 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {
		Number selector = (Number) object;
		Number newValue = (Number) args[0];
		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(selector, newValue));
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){Number selector = ( Number ) object;
		Number newValue = ( Number ) getParameterTypes()[0].coerceArgument(argumentArray[0]);
		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(selector, newValue));}

	@Override
	public boolean isValidMethod(Class[] arguments) {
		// A null argument-type array is accepted without any check; otherwise only the first type
		// is compared against the declared parameter type.
		return arguments == null || getParameterTypes()[0].isAssignableFrom(arguments[0]);


	}
}
