/*
 * Wraps the Timer runAfter helper as a meta method object, which schedules a Closure after a delay
 * given as the first argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Timer;

public class dgm$541 extends GeneratedMetaMethod {

    public dgm$541 (String name, CachedClass declaringClass, final Class theClass, Class[] parameterTypes) {
        super (name, declaringClass, theClass, parameterTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox turns the boxed delay into a primitive int, so an Integer 500 reaches the
        // helper as 500; argument one must be a Closure.
        return DefaultGroovyMethods.runAfter((Timer)object, DefaultTypeTransformation.intUnbox(args[0]), (Closure) args[1]);
    }

    /**
     * Performs the same delegation after coercing the arguments to the declared parameter classes,
     * so coercion happens before unboxing.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return  DefaultGroovyMethods.runAfter((Timer)object,DefaultTypeTransformation.intUnbox(argumentArray[0]),(Closure)argumentArray[1]);
    }

}
