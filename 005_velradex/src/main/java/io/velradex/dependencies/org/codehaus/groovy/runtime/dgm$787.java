/*
 * Exposes DateGroovyMethods.minus for two java.util.Date values as a meta method. The receiver and
 * the first argument are both cast to Date, and the primitive result is boxed through
 * DefaultTypeTransformation.box so it fits the Object return type.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Date;

public class dgm$787 extends GeneratedMetaMethod {

    public dgm$787(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DateGroovyMethods.minus((Date) object, (Date) arguments[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // Unlike invoke, the argument array first passes through the inherited
        // coerceArgumentsToClasses, and only element 0 of the result is used.
        return DefaultTypeTransformation.box(DateGroovyMethods.minus((Date) object, (Date) coerceArgumentsToClasses(argumentArray)[0]));
    }

}
