/*
 * Adapts DefaultGroovyMethods.leftShift for a Map receiver whose single argument is one Map.Entry.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$388 extends GeneratedMetaMethod {

    public dgm$388(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * The Map.Entry cast picks this overload over the Map, Map one; an argument of another type
     * throws ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.leftShift((Map)object, ((Map.Entry) args[0]));
    }

    public final Object doMethodInvoke(Object object,Object[] args){
        // Arguments are coerced to the declared parameter classes before the Map.Entry cast is
        // applied.
        args = coerceArgumentsToClasses(args);
        return DefaultGroovyMethods.leftShift((Map)object, ((Map.Entry) args[0]));
    }

}
