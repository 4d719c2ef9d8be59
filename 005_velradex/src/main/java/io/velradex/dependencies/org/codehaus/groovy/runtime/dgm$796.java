/*
 * Adapts DateGroovyMethods.plus for a java.util.Date receiver with one int argument and returns
 * that method's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$796 extends GeneratedMetaMethod{

    public dgm$796(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * Unboxes arguments[0] to an int, for example Integer 2 to 2. A missing first argument throws
     * ArrayIndexOutOfBoundsException, and a non-Date receiver throws ClassCastException.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.plus((java.util.Date) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    /**
     * Coerces first, then unboxes from the coerced array.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.plus((java.util.Date) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
