/*
 * Exposes the eachMatch overload that takes a compiled java.util.regex.Pattern and a Closure, for
 * any CharSequence receiver.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.regex.Pattern;

public class dgm$1064 extends GeneratedMetaMethod {

    public dgm$1064(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.eachMatch((CharSequence)object, (Pattern) args[0], (Closure) args[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // The Pattern cast selects this overload at compile time. A String in the first slot
        // throws ClassCastException, since a String is not a Pattern.
        return StringGroovyMethods.eachMatch((CharSequence)object, (Pattern) argumentArray[0], (Closure) argumentArray[1]);
    }
}
