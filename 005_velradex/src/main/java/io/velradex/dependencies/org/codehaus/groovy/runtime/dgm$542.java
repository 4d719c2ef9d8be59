/*
 * Wraps the setMetaClass helper for GroovyObject receivers as a meta method object, installing the
 * MetaClass given as its one argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.GroovyObject;
import io.velradex.dependencies.groovy.lang.MetaClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$542 extends GeneratedMetaMethod {

    public dgm$542 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The helper returns nothing, so null is returned; a receiver that is not a GroovyObject
     * throws ClassCastException at the cast.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.setMetaClass((GroovyObject)object, (MetaClass) args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.setMetaClass((GroovyObject)object,(MetaClass)argumentArray[0]);
        return null;
    }

}
