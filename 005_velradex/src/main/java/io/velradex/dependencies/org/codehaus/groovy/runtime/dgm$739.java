package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Adapts DefaultGroovyMethods.unique for an Iterator receiver with a Comparator argument into a
 * meta method. Both invoke paths end in the same static call.
 */
public class dgm$739 extends GeneratedMetaMethod {
    public dgm$739(String name, CachedClass klass, Class returnType, Class[] parameterTypes) {
        super(name, klass, returnType, parameterTypes);
    }

    /**
     * Uses the arguments untouched, so args[0] must already be a Comparator and the receiver an
     * Iterator.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.unique((Iterator) object, (Comparator) args[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        // Coercion toward the parameter types happens before the casts, so an argument can reach
        // the call in converted form.
        Object[] args = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.unique(
                (Iterator) object, (Comparator) args[0]);
    }
}
