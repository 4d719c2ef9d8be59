/*
 * Forwards minus with a CharSequence receiver and an untyped Object argument to
 * StringGroovyMethods.minus, returning the String it produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1112 extends GeneratedMetaMethod {
    public dgm$1112(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence left = (CharSequence) object;
        // The result is typed String here and widened to Object only for the return; no boxing is
        // needed since it is already a reference.
        String ret = StringGroovyMethods.minus(left, arguments[0]);
        Object retValue = ret;
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        CharSequence left = (CharSequence) object;
        String ret = StringGroovyMethods.minus(left, arguments[0]);
        Object retValue = ret;
        return retValue;
        
    }
}
