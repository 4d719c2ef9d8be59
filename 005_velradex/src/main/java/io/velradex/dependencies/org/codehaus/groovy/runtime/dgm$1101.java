/*
 * Answers isFloat for a CharSequence receiver by delegating to StringGroovyMethods.isFloat and
 * boxing the boolean through DefaultTypeTransformation.box.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1101 extends GeneratedMetaMethod {
    public dgm$1101(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    /**
     * This is the direct entry point: it does no argument coercion and never touches the arguments
     * array.
     */
    public Object invoke(Object object, Object[] arguments) {
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isFloat(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    /**
     * This is the coercion entry point. Apart from the extra coerceArgumentsToClasses call, its
     * steps match invoke step for step, so a change must be made in both.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isFloat(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
