/*
 * Exposes toSet for a Collection receiver as a meta-method. invoke and doMethodInvoke both cast
 * the receiver to Collection and delegate to DefaultGroovyMethods.toSet, with no arguments passed
 * on.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

public class dgm$678 extends GeneratedMetaMethod {
    public dgm$678(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSet((Collection) object);}

    /**
     * Coercion runs first, but its result is not read, because toSet takes only the receiver. A
     * receiver that is not a Collection fails the cast with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((Collection) object);
    }
}
