/*
 * Wraps StringGroovyMethods.getCount on a java.util.regex.Matcher receiver, boxing its primitive
 * result so that both entry points return an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Matcher;

public class dgm$1093 extends GeneratedMetaMethod {
    public dgm$1093(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // Only the receiver is used; it must be a Matcher, and the count is boxed before
        // returning.
        return DefaultTypeTransformation.box(StringGroovyMethods.getCount((Matcher) object));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The result of coercion is discarded, because getCount takes no argument besides the
        // Matcher.
        coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(StringGroovyMethods.getCount((Matcher) object));
    }
}
