/*
 * Handles subscript assignment on a StringBuffer when the index is an IntRange: the receiver, the
 * range and the value are passed to StringGroovyMethods.putAt, and both entry points return null
 * afterwards.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.IntRange;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1127 extends GeneratedMetaMethod {
    public dgm$1127(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * Returns null whatever putAt does; an EmptyRange first argument matches the sibling meta
     * method instead of this cast.
     */
    public Object invoke(Object object, Object[] arguments) {
        StringGroovyMethods.putAt((StringBuffer) object, (IntRange) arguments[0], arguments[1]);
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the IntRange cast on the first element.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        StringGroovyMethods.putAt((StringBuffer) object, (IntRange) arguments[0], arguments[1]);
        return null;
    }
}
