/*
 * Adapts DefaultGroovyMethods.xor for a BitSet receiver and one BitSet argument into a meta
 * method. The result of xor is returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.BitSet;

public class dgm$770 extends GeneratedMetaMethod {

    public dgm$770(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
        super(name, declaringClass, returnType, parameterTypes);
    }

    /**
     * Both operands must already be BitSet instances; no conversion happens here.
     */
    public Object invoke(Object object, Object[] arguments) {
        return DefaultGroovyMethods.xor((BitSet) object, (BitSet) arguments[0]);
    }

    public final Object doMethodInvoke(Object object, Object[] argumentArray) {
        // The second BitSet comes from the coerced array rather than the raw one.
        return DefaultGroovyMethods.xor((BitSet) object, (BitSet) coerceArgumentsToClasses(argumentArray)[0]);
    }

}
