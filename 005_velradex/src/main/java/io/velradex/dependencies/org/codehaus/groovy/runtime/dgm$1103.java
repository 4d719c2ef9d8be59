/*
 * Forwards to StringGroovyMethods.isLong with a CharSequence receiver and returns the boolean as a
 * boxed Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1103 extends GeneratedMetaMethod {
    public dgm$1103(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isLong(string);
        // The result is held in an Object local before returning, matching the return type of both
        // entry points.
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The coerced array returned here is not read, because isLong needs no argument.
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isLong(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
