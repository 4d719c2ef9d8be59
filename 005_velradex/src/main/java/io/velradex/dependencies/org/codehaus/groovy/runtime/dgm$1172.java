/*
 * Lets the runtime call StringGroovyMethods.unexpand on a CharSequence receiver through the meta
 * method interface instead of by reflection.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Adapts the no-argument StringGroovyMethods.unexpand(CharSequence) overload; the tab-stop
 * overload is handled by dgm$1173.
 */
public class dgm$1172 extends GeneratedMetaMethod {
    public dgm$1172(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        return StringGroovyMethods.unexpand((CharSequence) object);
    }

    /**
     * Coercion runs before delegating even though only the receiver is passed to unexpand, whereas
     * invoke omits that step.
     */
    public final Object doMethodInvoke(Object object, Object[] args) {
        coerceArgumentsToClasses(args);
        return StringGroovyMethods.unexpand((CharSequence) object);
    }
}
