/*
 * Adapts DateGroovyMethods.plus for a java.sql.Timestamp receiver and one int argument, and
 * returns the delegate's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$795 extends GeneratedMetaMethod{

    public dgm$795(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The receiver must be a Timestamp or the cast throws. arguments[0] is turned into an int, so
     * a boxed Integer 7 reaches plus as 7.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.plus((java.sql.Timestamp) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    /**
     * Coercion replaces argumentArray before index 0 is read, so the int comes from the coerced
     * array.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.plus((java.sql.Timestamp) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
