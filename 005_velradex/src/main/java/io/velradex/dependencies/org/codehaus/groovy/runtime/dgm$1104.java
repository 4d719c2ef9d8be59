/*
 * Adapts StringGroovyMethods.isNumber so a CharSequence receiver can answer it through the
 * GeneratedMetaMethod interface, with the boolean boxed on return.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1104 extends GeneratedMetaMethod {
    public dgm$1104(String name, CachedClass declaringClass, Class returnType, Class[] paramClasses) {
        super(name, declaringClass, returnType, paramClasses);
    }

    public Object invoke(Object object, Object[] arguments) {
        // A receiver that is not a CharSequence, for example an Integer, throws ClassCastException
        // before isNumber is reached.
        CharSequence string = (CharSequence) object;
        boolean ret = StringGroovyMethods.isNumber(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        

    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        coerceArgumentsToClasses(argumentArray);
        CharSequence string = (CharSequence) object;
        // Runs the same cast, check and box sequence as invoke, after the inherited
        // coerceArgumentsToClasses step.
        boolean ret = StringGroovyMethods.isNumber(string);
        Object retValue = DefaultTypeTransformation.box (ret);
        return retValue;
        
    }
}
