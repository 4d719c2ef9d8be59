/*
 * Wraps StringGroovyMethods.isAllWhitespace as a generated meta-method whose receiver is any
 * CharSequence, such as a String or StringBuilder; the boolean answer is returned boxed so callers
 * get an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1095 extends GeneratedMetaMethod {
    public dgm$1095(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isAllWhitespace(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    /**
     * Passes the argument array through the inherited coercion before the same cast and call as
     * invoke; the coerced array is not read because the helper takes only the receiver.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isAllWhitespace(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
