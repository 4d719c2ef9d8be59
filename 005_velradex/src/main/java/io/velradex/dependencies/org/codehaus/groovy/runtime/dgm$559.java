/*
 * Exposes the Object-array sort overload that takes a java.util.Comparator as a meta-method. It
 * casts the receiver and the first argument and delegates to DefaultGroovyMethods.sort.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Comparator;

public class dgm$559 extends GeneratedMetaMethod {

    public dgm$559 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.sort((Object [])object, (Comparator) args[0]);
    }

    /**
     * The arguments are coerced to the declared parameter classes before the Comparator cast,
     * whereas invoke casts the raw value.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DefaultGroovyMethods.sort((Object [] )object,(Comparator)argumentArray[0]);
    }

}
