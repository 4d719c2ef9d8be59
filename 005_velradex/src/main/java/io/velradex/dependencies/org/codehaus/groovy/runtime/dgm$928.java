/*
 * Wraps ResourceGroovyMethods.deleteDir as a meta method on a File receiver with no arguments. Its
 * primitive result is boxed so it can be returned as an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$928 extends GeneratedMetaMethod {
    public dgm$928(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Nothing is read from arguments; only the receiver is cast, so a non-File receiver throws
        // ClassCastException.
        return DefaultTypeTransformation.box(ResourceGroovyMethods.deleteDir((File)object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        // There is no try block, so anything deleteDir throws propagates unchanged.
        return DefaultTypeTransformation.box(ResourceGroovyMethods.deleteDir((File)object));
    }
}
