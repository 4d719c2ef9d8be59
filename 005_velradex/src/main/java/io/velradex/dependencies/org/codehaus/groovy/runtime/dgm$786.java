/*
 * Adapts DateGroovyMethods.minus for two Calendar values into a meta method. The receiver is the
 * left operand and the first argument the right, and the primitive result is boxed so that it can
 * be returned as Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Calendar;

public class dgm$786 extends GeneratedMetaMethod {

    public dgm$786(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * The order of the operands follows the call: the receiver comes first, then arguments[0]; box
     * wraps the primitive result of minus.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultTypeTransformation.box(DateGroovyMethods.minus((Calendar) object, (Calendar) arguments[0]));
    }

    /**
     * The second Calendar comes from the coerced array; the result is boxed as in invoke.
     */
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        return DefaultTypeTransformation.box(DateGroovyMethods.minus((Calendar) object, (Calendar) coerceArgumentsToClasses(argumentArray)[0]));
    }

}
