/*
 * Binds the Groovy `<<` operator for a Number receiver to DefaultGroovyMethods.leftShift, passing
 * one Number argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$384 extends GeneratedMetaMethod {

    public dgm$384(String name, CachedClass declaringClass, Class returnType, Class[] parameters ) {
        super(name,declaringClass,returnType,parameters);
    }

    /**
     * Casts without any conversion, so a receiver or first argument that is not a Number fails
     * here with ClassCastException.
     */
    public Object invoke(Object object, Object[] args) {
        return DefaultGroovyMethods.leftShift((Number)object, ((Number) args[0]));
    }

    /**
     * Converts only the first argument to the declared parameter type before the cast, because
     * this method takes exactly one argument.
     */
    public final Object doMethodInvoke(Object object,Object[] args){
        return DefaultGroovyMethods.leftShift((Number)object, ((Number) getParameterTypes()[0].coerceArgument(args[0])));
    }

    /**
     * A null type array counts as a match; otherwise only the first supplied class is checked for
     * assignability to the declared parameter type.
     */
    public boolean isValidMethod(Class[] args) {
        if (args == null)
            return true;

        return this.getParameterTypes()[0].isAssignableFrom(args[0]);
    }

}
