/*
 * Wraps the setMetaClass helper for Class receivers as a meta method object, so a MetaClass can be
 * assigned to a class itself rather than to one instance.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.MetaClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$543 extends GeneratedMetaMethod {

    public dgm$543 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    /**
     * The receiver is cast to Class, and the result is always null because the helper has no
     * value.
     */
    public Object invoke(Object object, Object[] args) {
        DefaultGroovyMethods.setMetaClass((Class)object, (MetaClass) args[0]);
        return null;
    }

    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DefaultGroovyMethods.setMetaClass((Class)object,(MetaClass)argumentArray[0]);
        return null;
    }

}
