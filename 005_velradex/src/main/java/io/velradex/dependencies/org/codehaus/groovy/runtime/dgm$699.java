/*
 * Exposes toString for a byte array receiver as a meta-method. Both entry points cast the receiver
 * to byte[] and return the String that DefaultGroovyMethods.toString produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$699 extends GeneratedMetaMethod {
    public dgm$699(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] arguments) {return DefaultGroovyMethods.toString((byte[]) object);}

    /**
     * The byte[] cast selects the byte array overload. An array of another element type, such as
     * int[], fails with ClassCastException.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.toString((byte[]) object);
    }
}
