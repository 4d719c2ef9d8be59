/*
 * Adapts StringGroovyMethods.find, taking a CharSequence receiver, a CharSequence regex and a
 * Closure, into a meta method that is called by name with an Object array of arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1073 extends GeneratedMetaMethod {
    public dgm$1073(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Expects args[0] as a CharSequence and args[1] as a Closure; an array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.find((CharSequence) object, (CharSequence) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array replaces the caller's reference, and both casts below read from it.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.find((CharSequence) object, (CharSequence) argumentArray[0], (Closure) argumentArray[1]);
    }
}
