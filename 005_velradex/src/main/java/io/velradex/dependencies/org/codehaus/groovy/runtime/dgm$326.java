/*
 * Binds the overload of DefaultGroovyMethods.indexed that takes an Iterator receiver and an int,
 * converting the boxed argument with DefaultTypeTransformation.intUnbox.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Iterator;

public class dgm$326 extends GeneratedMetaMethod {
    public dgm$326(String name, CachedClass declaringClass, Class klass, Class[] pt) {
        super(name, declaringClass, klass, pt);
    }

    public Object invoke(Object object, Object[] args) {
        // intUnbox turns the boxed first argument into a primitive int; for example an Integer 3
        // in args[0] becomes the int 3 passed as the second parameter.
        return DefaultGroovyMethods.indexed(((Iterator)object), DefaultTypeTransformation.intUnbox(args[0]));
    }

    public final Object doMethodInvoke(Object object, Object[] argsArray) {
        argsArray = coerceArgumentsToClasses(argsArray);
        return DefaultGroovyMethods.indexed(((Iterator)object), DefaultTypeTransformation.intUnbox(argsArray[0]));
    }
}
