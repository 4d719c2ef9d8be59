/*
 * Exposes replaceFirst for a CharSequence receiver with a CharSequence search argument and a
 * Closure replacement, delegating all three to StringGroovyMethods.replaceFirst.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1133 extends GeneratedMetaMethod {
    public dgm$1133(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The second argument must be a Closure; a CharSequence replacement throws ClassCastException
     * and belongs to the CharSequence-replacement sibling.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.replaceFirst((CharSequence) object, (CharSequence) arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before both casts run.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.replaceFirst((CharSequence) object, (CharSequence) arguments[0], (Closure) arguments[1]);
    }
}
