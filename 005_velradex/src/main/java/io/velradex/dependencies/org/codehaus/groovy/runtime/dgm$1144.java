/*
 * Forwards splitEachLine with a text separator and a Closure to StringGroovyMethods.splitEachLine.
 * The separator is read from index 0 and the closure from index 1. Both entry points wrap the call
 * in a try block, so any Throwable leaves through sneakyRethrow unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * A meta method for the {@link io.velradex.dependencies.org.codehaus.groovy.runtime.StringGroovyMethods#splitEachLine(java.lang.CharSequence, java.lang.CharSequence, io.velradex.dependencies.groovy.lang.Closure)} method.
 */
@SuppressWarnings("unchecked")
public class dgm$1144 extends GeneratedMetaMethod {

    public dgm$1144(final java.lang.String name, final CachedClass declaringClass, final Class returnType,
                               final Class[] parameters) {
        super(name, declaringClass, returnType, parameters);
    }

    @Override
    public Object invoke(final Object target, final Object[] parameters) {
        try {
            return StringGroovyMethods.splitEachLine(
                            (CharSequence) target,
                            (CharSequence) parameters[0],
                            (io.velradex.dependencies.groovy.lang.Closure) parameters[1]
                    );
        } catch(Throwable $ex$) {throw sneakyRethrow($ex$);}
    }

    /**
     * Coercion sits inside the try, so a failure while converting arguments is rethrown the same
     * way as one raised by splitEachLine.
     */
    @Override
    public final Object doMethodInvoke(final Object object, Object[] argumentArray) {
        try {
            argumentArray = coerceArgumentsToClasses(argumentArray);
            return StringGroovyMethods.splitEachLine(
                        (CharSequence)object,
                    (CharSequence)argumentArray[0],
                    (io.velradex.dependencies.groovy.lang.Closure)argumentArray[1]
                );
        } catch(Throwable $ex$) {throw sneakyRethrow($ex$);}
    }

    /**
     * Throws t itself. At the call sites T is inferred as RuntimeException, so no throws clause is
     * needed. The cast is erased at runtime, so a checked exception propagates as its own type.
     * The RuntimeException return type only lets callers write throw sneakyRethrow(...); the
     * method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T { throw (T) t;}
}
