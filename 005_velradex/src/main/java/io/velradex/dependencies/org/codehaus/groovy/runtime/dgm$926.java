/*
 * Adapts ResourceGroovyMethods.asWritable(File), a form with no arguments, to GeneratedMetaMethod
 * and returns the helper's result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$926 extends GeneratedMetaMethod {
    public dgm$926(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A receiver that is not a File throws ClassCastException.
        return ResourceGroovyMethods.asWritable((File)object);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array is discarded because asWritable takes only the File receiver.
        coerceArgumentsToClasses(argumentArray);
        return ResourceGroovyMethods.asWritable((File)object);
    }
}
