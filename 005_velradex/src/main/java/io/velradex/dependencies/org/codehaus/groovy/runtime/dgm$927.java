/*
 * Wraps ResourceGroovyMethods.asWritable as a meta method with a File receiver and one String
 * argument, returning its result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$927 extends GeneratedMetaMethod {
    public dgm$927(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // With no try block, exceptions from the casts or the call propagate as thrown; a
        // non-String arguments[0] gives ClassCastException.
        return ResourceGroovyMethods.asWritable((File)object, (String)arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The String is cast from the coerced array that replaces the caller's one.
        return ResourceGroovyMethods.asWritable((File)object, (String)argumentArray[0]);
    }
}
