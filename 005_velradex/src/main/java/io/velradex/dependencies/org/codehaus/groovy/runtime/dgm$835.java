/*
 * Turns a zero-argument Groovy call on a Reader into IOGroovyMethods.getText and returns the
 * helper's result. Failures escape through sneakyThrow unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

/**
 * invoker for IOGroovyMethods.getText(Reader)
 */
public class dgm$835 extends GeneratedMetaMethod{

	public dgm$835(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// The arguments parameter is never read, so an empty or null array does not matter on
			// this path.
			return IOGroovyMethods.getText((Reader)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// Unlike invoke, this path hands argumentArray to coerceArgumentsToClasses first, so
			// anything that method throws surfaces here even though its result is unused.
			coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.getText((Reader)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
