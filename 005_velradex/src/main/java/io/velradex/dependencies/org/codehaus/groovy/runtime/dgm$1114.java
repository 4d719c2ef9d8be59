/*
 * Wraps StringGroovyMethods.multiply for a CharSequence receiver and a Number argument, returning
 * the String result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1114 extends GeneratedMetaMethod {
    public dgm$1114(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence self = (CharSequence) object;
        // The argument may be any Number subclass, such as Integer, Long or BigDecimal, but a
        // String, even one holding digits, throws ClassCastException.
        String ret = StringGroovyMethods.multiply(self, (Number) arguments[0]);
        Object retValue = ret;
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Coerced arguments are used, so the value checked against Number is the one that comes
        // out of coerceArgumentsToClasses.
        Object[] arguments = coerceArgumentsToClasses(argumentArray);
        CharSequence self = (CharSequence) object;
        String ret = StringGroovyMethods.multiply(self, (Number) arguments[0]);
        Object retValue = ret;
        return retValue;
        
    }
}
