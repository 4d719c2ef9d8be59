/*
 * Binds the overload of DefaultGroovyMethods.indexed that takes an Iterable receiver and an int,
 * with the argument unboxed through DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$328 extends GeneratedMetaMethod {
    public dgm$328(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // The first argument arrives boxed and is converted here; for example an Integer 1 yields
        // the int 1, which indexed receives as its second parameter.
        return DefaultGroovyMethods.indexed(((Iterable)object), DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.indexed(((Iterable)object), DefaultTypeTransformation.intUnbox(argsArray[0]));
    }
}
