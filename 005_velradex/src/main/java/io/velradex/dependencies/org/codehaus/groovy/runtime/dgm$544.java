/*
 * Wraps the setMetaClass helper that takes any Object receiver as a meta method object, with the
 * MetaClass passed as the single argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.MetaClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$544 extends GeneratedMetaMethod {

    public dgm$544 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.setMetaClass(object, (MetaClass) args[0]);
        return null;
    }

    /**
     * The arguments are coerced before argument zero is cast to MetaClass, and null is returned
     * because nothing is produced.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.setMetaClass(object,(MetaClass)argumentArray[0]);
        return null;
    }

}
