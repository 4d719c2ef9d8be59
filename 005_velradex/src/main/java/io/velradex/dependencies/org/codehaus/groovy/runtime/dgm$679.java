/*
 * Exposes toSet for an Enumeration receiver as a meta-method. Both entry points cast the receiver
 * to Enumeration and return DefaultGroovyMethods.toSet of it, so the call's arguments play no
 * part.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Enumeration;

public class dgm$679 extends GeneratedMetaMethod {
    public dgm$679(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toSet((Enumeration) object);}

    /**
     * Building the set walks the Enumeration, which is then used up. A second call on the same
     * receiver therefore sees no remaining elements.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toSet((Enumeration) object);
    }
}
