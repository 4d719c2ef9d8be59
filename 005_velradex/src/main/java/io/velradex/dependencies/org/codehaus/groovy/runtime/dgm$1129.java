/*
 * Exposes replaceAll for a CharSequence receiver where the search argument is a CharSequence and
 * the replacement is a Closure, delegating to StringGroovyMethods.replaceAll with those three
 * values.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1129 extends GeneratedMetaMethod {
    public dgm$1129(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
      super(name, declaringClass, returnType, parameters);
    }

    /**
     * The second argument must be a Closure; a CharSequence replacement throws ClassCastException
     * here and matches the CharSequence-replacement sibling instead.
     */
    public Object invoke(Object object, Object[] arguments) {
        return StringGroovyMethods.replaceAll((CharSequence) object, (CharSequence) arguments[0], (Closure) arguments[1]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerces the raw arguments before both casts are applied.
        final Object[] arguments = coerceArgumentsToClasses(argumentArray);
        return StringGroovyMethods.replaceAll((CharSequence) object, (CharSequence) arguments[0], (Closure) arguments[1]);
    }
}
