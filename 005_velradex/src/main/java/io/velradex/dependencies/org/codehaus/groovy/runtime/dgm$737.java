/*
 * Exposes unique for an Iterator receiver. The Iterator cast selects this overload rather than the
 * Collection variants, and no argument is passed on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$737 extends GeneratedMetaMethod {
    public dgm$737(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // A Collection receiver throws ClassCastException here, because it is not an Iterator.
        // args is never read.
        return DefaultGroovyMethods.unique((Iterator) object);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // The result is discarded because unique receives only the Iterator.
        coerceArgumentsToClasses(argsArray);
        return
                DefaultGroovyMethods.unique(
                        (Iterator) object);
    }
}
