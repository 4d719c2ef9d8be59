/*
 * Binds dropWhile to a GString receiver with a Closure argument. The GString cast selects that
 * overload of StringGroovyMethods.dropWhile at compile time.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.groovy.lang.GString;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1060 extends GeneratedMetaMethod {

    public dgm$1060(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.dropWhile((GString)object, (Closure) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The closure is read from the coerced array, so coercion must run first. A receiver that
        // is not a GString throws ClassCastException.
        return StringGroovyMethods.dropWhile((GString)object, (Closure) argumentArray[0]);
    }
}
