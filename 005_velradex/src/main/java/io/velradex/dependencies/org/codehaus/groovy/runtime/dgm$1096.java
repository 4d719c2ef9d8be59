/*
 * Adapts StringGroovyMethods.isBigDecimal to the GeneratedMetaMethod call protocol: the receiver
 * is cast to CharSequence, tested, and the boolean is boxed via DefaultTypeTransformation.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1096 extends GeneratedMetaMethod {
    public dgm$1096(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isBigDecimal(string);
        // Boxing is needed because both entry points return Object; the boolean from the check
        // becomes a Boolean here.
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    /**
     * Declared final, so no subclass can change this coercion-then-call path.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isBigDecimal(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
