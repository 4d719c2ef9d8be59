/*
 * Exposes StringGroovyMethods.isDouble for CharSequence receivers, returning the check result
 * boxed as an Object so the meta-method protocol can return it.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1100 extends GeneratedMetaMethod {
    public dgm$1100(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // Casting to the interface rather than to String lets StringBuilder, StringBuffer and
        // other CharSequence implementations through.
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isDouble(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The array returned by coerceArgumentsToClasses is not kept, since isDouble reads nothing
        // beyond the receiver.
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isDouble(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
