/*
 * Generated meta-method for StringGroovyMethods.isBigInteger on a CharSequence receiver; invoke
 * and doMethodInvoke share one body and differ only in that the latter first passes the arguments
 * through coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1097 extends GeneratedMetaMethod {
    public dgm$1097(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A null receiver passes the cast unchanged and reaches isBigInteger as null. A receiver
        // that is not a CharSequence throws ClassCastException here, before the helper runs.
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isBigInteger(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isBigInteger(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
