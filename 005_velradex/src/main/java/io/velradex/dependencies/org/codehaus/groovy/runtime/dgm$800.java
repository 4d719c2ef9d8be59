/*
 * Adapts DateGroovyMethods.putAt for a java.util.Calendar receiver with two int arguments, and
 * returns null after the call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$800 extends GeneratedMetaMethod{

    public dgm$800(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Both arguments are unboxed to primitive ints in order, so arguments [5, 10] pass 5 then 10.
     * Any result of the delegate is dropped, and an array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object invoke(Object object, Object[] arguments) {
        DateGroovyMethods.putAt((java.util.Calendar) object, DefaultTypeTransformation.intUnbox(arguments[0]), DefaultTypeTransformation.intUnbox(arguments[1]));
        return null;
    }

    /**
     * Coercion happens before either unboxing step, so both ints come from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        DateGroovyMethods.putAt((java.util.Calendar) object, DefaultTypeTransformation.intUnbox(argumentArray[0]), DefaultTypeTransformation.intUnbox(argumentArray[1]));
        return null;
    }
}
