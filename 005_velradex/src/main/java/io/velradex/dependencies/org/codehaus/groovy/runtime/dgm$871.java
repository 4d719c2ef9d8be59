/*
 * Binds withObjectInputStream to an InputStream receiver and one Closure argument. Each entry
 * point wraps its delegate call in a catch of Throwable and hands anything caught to sneakyThrow,
 * so checked exceptions from the stream work leave these methods unwrapped and undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

public class dgm$871 extends GeneratedMetaMethod {

    public dgm$871(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        try {
            // Cast failures are also caught below, so a wrong receiver type surfaces as the
            // original ClassCastException.
            return IOGroovyMethods.withObjectInputStream((InputStream) target, (Closure) args[0]);
        } catch (Throwable e) {
            // Writing throw in front lets the compiler see that the block ends, even though
            // sneakyThrow throws before it could return.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        try {
            // Coercion sits inside the try, so anything it throws is rethrown through sneakyThrow
            // as well.
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return IOGroovyMethods.withObjectInputStream((java.io.InputStream) object, (Closure) argumentArray[0]);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked and erased at run time, so t is thrown as its own type and
        // the method never returns normally.
        throw (T) t;
    }

}
