/*
 * Makes compareTo between a Number receiver and a Character argument callable as a meta method.
 * The int from DefaultGroovyMethods.compareTo is boxed with DefaultTypeTransformation.box and
 * returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$96 extends GeneratedMetaMethod {

    public dgm$96(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // There is no try/catch, so a failed cast or comparison error propagates directly. A
        // positive result means the Number receiver orders after the Character.
        int number = DefaultGroovyMethods.compareTo((Number) object, (Character) args[0]);
        return DefaultTypeTransformation.box(number);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        // The argument is coerced first, so a value the superclass can convert to Character passes
        // the cast.
        Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
        int number = DefaultGroovyMethods.compareTo((Number) object, (Character) argsToCoerce[0]);
        return DefaultTypeTransformation.box(number);
    }
}
