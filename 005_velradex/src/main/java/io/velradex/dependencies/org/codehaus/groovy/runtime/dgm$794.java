/*
 * Adapts DateGroovyMethods.plus for a java.sql.Date receiver and one int argument, returning
 * whatever that method returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$794 extends GeneratedMetaMethod{

    public dgm$794(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    /**
     * The first argument is unboxed to a primitive int, so a boxed Integer 3 becomes 3. An empty
     * arguments array throws ArrayIndexOutOfBoundsException before the delegate runs.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DateGroovyMethods.plus((java.sql.Date) object, DefaultTypeTransformation.intUnbox(arguments[0]));
    }

    /**
     * The arguments are coerced to the declared parameter classes first, so unboxing sees the
     * coerced value.
     */
    public final Object doMethodInvoke(Object object,Object[] argumentArray){
        argumentArray = coerceArgumentsToClasses(argumentArray);
        return DateGroovyMethods.plus((java.sql.Date) object, DefaultTypeTransformation.intUnbox(argumentArray[0]));
    }
}
