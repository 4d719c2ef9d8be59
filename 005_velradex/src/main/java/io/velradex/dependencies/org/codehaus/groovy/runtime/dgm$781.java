/*
 * Adapts DateGroovyMethods.getAt for a Calendar receiver and an int argument into a meta method.
 * The argument is unboxed to int and the primitive result is boxed back, because the meta method
 * returns Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Calendar;

public class dgm$781 extends GeneratedMetaMethod {

    public dgm$781(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * An Integer argument of 1 is unboxed to the int 1 for getAt, and the int that getAt returns
     * is wrapped again by box before it is returned.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DateGroovyMethods.getAt((Calendar) object, DefaultTypeTransformation.intUnbox(arguments[0])));
    }

    /**
     * Same flow as invoke, except the argument is coerced before intUnbox reads it.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultTypeTransformation.box(DateGroovyMethods.getAt((Calendar) object, DefaultTypeTransformation.intUnbox(coerceArgumentsToClasses(argumentArray)[0])));
    }

}
