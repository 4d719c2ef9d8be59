/*
 * Adapts countBy for a Map receiver with a Closure in args[0], delegating to the static
 * DefaultGroovyMethods method.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$127 extends GeneratedMetaMethod {
    public dgm$127(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.countBy((Map) object, (Closure) args[0]);
    }

    /**
     * Replaces args with the coerced array before reading args[0], so the Closure cast applies to
     * the converted argument.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.countBy((Map) object, (Closure) args[0]);
    }
}
