/*
 * Sets an index on a java.util.regex.Matcher through a meta method: the receiver is cast to
 * Matcher, the first argument is unboxed to a primitive int with
 * DefaultTypeTransformation.intUnbox, and StringGroovyMethods.setIndex receives both.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.regex.Matcher;

public class dgm$1138 extends GeneratedMetaMethod {
    public dgm$1138(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The argument is unboxed rather than cast, so a boxed number such as Integer 2 reaches
     * setIndex as the int 2; the method then returns null because nothing is returned from
     * setIndex.
     */
    public Object invoke(Object object, Object[] arguments) {
        StringGroovyMethods.setIndex((Matcher) object, DefaultTypeTransformation.intUnbox(arguments[0]));
        return null;
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before the first element is unboxed to int.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        StringGroovyMethods.setIndex((Matcher) object, DefaultTypeTransformation.intUnbox(arguments[0]));
        return null;
    }
}
