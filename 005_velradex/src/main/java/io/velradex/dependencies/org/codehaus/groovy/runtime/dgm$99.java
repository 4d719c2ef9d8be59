/*
 * Answers contains for a char[] receiver by handing the first argument to
 * DefaultGroovyMethods.contains and boxing the primitive boolean result into an Object for the
 * caller.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$99 extends GeneratedMetaMethod {

    public dgm$99(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * No try block: a ClassCastException from a non-char[] receiver, or an index error on empty
     * args, reaches the caller directly.
     */
    @SuppressWarnings("unused")
    @Override
    public Object invoke(Object object, Object[] args) {
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((char[])object, args[0]));
    }

    /**
     * Coerces before the lookup and reads element 0 from the returned array.
     */
    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        argumentArray = this.coerceArgumentsToClasses(argumentArray);
        return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((char[])object, argumentArray[0]));
    }
}
