/*
 * Adapts DateGroovyMethods.putAt for a java.util.Date receiver with two int arguments and returns
 * null once the call finishes.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$801 extends GeneratedMetaMethod{

    public dgm$801(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * arguments[0] and arguments[1] become ints in that order, so [1, 2] is passed as 1 then 2. A
     * non-Date receiver throws ClassCastException before any unboxing happens.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.putAt((java.util.Date) object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]));
        return null;
    }

    /**
     * Unboxing reads the array that coerceArgumentsToClasses returned.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.putAt((java.util.Date) object, DefaultTypeTransformation.intUnbox(argumentArray[0]), DefaultTypeTransformation.intUnbox(argumentArray[1]));
        return null;
    }
}
