/*
 * Adapts DefaultGroovyMethods.max for an Iterator receiver whose single argument is a Closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$399 extends GeneratedMetaMethod {

    public dgm$399(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * The Iterator and Closure casts bind this overload; any other receiver or argument type
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.max((Iterator)object, ((Closure) args[0]));
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // Conversion to the declared parameter classes happens before the casts in the call.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.max((Iterator)object, ((Closure) args[0]));
    }

}
