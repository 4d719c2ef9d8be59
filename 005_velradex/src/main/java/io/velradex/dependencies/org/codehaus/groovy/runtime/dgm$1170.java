/*
 * Adapts StringGroovyMethods.tr to the meta method interface with a CharSequence receiver and two
 * CharSequence arguments. Both entry points wrap the call so that any Throwable leaves through the
 * private rethrow helper with its type unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$1170 extends GeneratedMetaMethod {
    public dgm$1170(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    public Object invoke(Object object, Object[] args) {
        try {
            return StringGroovyMethods.tr((CharSequence) object, (CharSequence) args[0], (CharSequence) args[1]);
        } catch (Throwable e) {
            // rethrow never returns normally, and the throw keyword only lets the compiler accept
            // this line as the end of the method.
            throw rethrow(e);
        }
    }

    public final Object doMethodInvoke(Object object, Object[] args) {
        try {
            args = coerceArgumentsToClasses(args);
            return StringGroovyMethods.tr((CharSequence) object, (CharSequence) args[0], (CharSequence) args[1]);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased and checks nothing at run time, so the original throwable
        // propagates as it is.
        throw (T) t;
    }
}
