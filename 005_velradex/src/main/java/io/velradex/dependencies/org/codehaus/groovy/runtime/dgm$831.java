/*
 * Maps a Groovy call on an InputStream to the four-parameter filterLine helper, reading the
 * Writer, String and Closure from argument positions 0, 1 and 2. The helper's outcome is replaced
 * by null, and every Throwable leaves through sneakyThrow without wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.io.Writer;

/**
 * invoker for IOGroovyMethods.filterLine(InputStream, Writer, String, Closure)
 */
public class dgm$831 extends GeneratedMetaMethod{

	public dgm$831(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * This relies on erasure: the cast to T is unchecked, so the original throwable, checked or
	 * not, propagates as is.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			IOGroovyMethods.filterLine((InputStream)object, (Writer) arguments[0], (String) arguments[1], (Closure) arguments[2]);
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// If the coerced array holds fewer than three elements, the first missing index raises
			// ArrayIndexOutOfBoundsException, which is rethrown unchanged.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			IOGroovyMethods.filterLine((InputStream)object, (Writer) arguments[0], (String) arguments[1], (Closure) arguments[2]);
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
