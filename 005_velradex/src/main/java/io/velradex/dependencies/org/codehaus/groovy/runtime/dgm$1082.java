/*
 * Exposes StringGroovyMethods.getAt for a java.util.regex.Matcher receiver and an int index, so
 * indexing a matcher can be dispatched dynamically. The receiver is the Matcher itself, not a
 * string.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Matcher;

public class dgm$1082 extends GeneratedMetaMethod {
    public dgm$1082(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        // The index arrives boxed in args[0] and is unboxed with intUnbox, because the target
        // parameter is a primitive int.
        return StringGroovyMethods.getAt((Matcher) object, DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = coerceArgumentsToClasses(argumentArray);
        // Coercion happens before unboxing, so the coerced value is the one converted.
        return StringGroovyMethods.getAt((Matcher) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
