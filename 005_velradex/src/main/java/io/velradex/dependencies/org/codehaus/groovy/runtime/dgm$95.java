/*
 * Makes compareTo between a Character receiver and a Number argument callable as a meta method.
 * The int from DefaultGroovyMethods.compareTo is boxed with DefaultTypeTransformation.box before
 * it is returned.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$95 extends GeneratedMetaMethod {

    public dgm$95(String name, CachedClass declaringClass, Class theCachedClass, Class[] argumentTypes) {
        super(name, declaringClass, theCachedClass, argumentTypes);
    }

    public Object invoke(Object object, Object[] args) {
        // There is no try/catch, so a failed cast or comparison error propagates directly. Under
        // the usual compareTo contract a negative result means the receiver orders first.
        int number = DefaultGroovyMethods.compareTo((Character) object, (Number) args[0]);
        return DefaultTypeTransformation.box(number);
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        // The argument is coerced first, so a value the superclass can convert to Number is
        // accepted here.
        Object[] argsToCoerce = this.coerceArgumentsToClasses(args);
        int number = DefaultGroovyMethods.compareTo((Character) object, (Number) argsToCoerce[0]);
        return DefaultTypeTransformation.box(number);
    }
}
