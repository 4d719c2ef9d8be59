/*
 * Exposes the Locale-taking withFormatter on an Appendable receiver. The two arguments are
 * positional: element 0 is cast to Locale and element 1 to Closure, and the delegate's result is
 * returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Locale;

public class dgm$870 extends GeneratedMetaMethod {

    public dgm$870(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // Swapping the argument order, for example a Closure first, fails with a
        // ClassCastException, since no reordering is done.
        return IOGroovyMethods.withFormatter((Appendable) target, (Locale) args[0], (Closure) args[1]);
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coercion runs before both casts, so each element is read from the coerced array rather
        // than the one the caller passed.
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return IOGroovyMethods.withFormatter((java.lang.Appendable) object, (java.util.Locale) argumentArray[0], (Closure) argumentArray[1]);
    }

}
