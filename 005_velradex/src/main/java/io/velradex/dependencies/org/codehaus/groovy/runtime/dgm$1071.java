/*
 * Exposes StringGroovyMethods.find for a CharSequence receiver and a CharSequence pattern, and
 * returns the result without boxing or casting.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1071 extends GeneratedMetaMethod {

    public dgm$1071(java.lang.String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // The outer parentheses have no effect. Whatever find returns, null included, is passed
        // straight back.
        return (StringGroovyMethods.find((CharSequence)object, (CharSequence) args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return (StringGroovyMethods.find((CharSequence)object, (CharSequence) argumentArray[0]));
    }
}
