/*
 * Exposes asBoolean on a Number receiver, boxing the primitive result of
 * DefaultGroovyMethods.asBoolean into a Boolean via DefaultTypeTransformation.box. Under Groovy
 * truth a zero value such as 0 or 0.0 gives false, and 3 gives true.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$28 extends GeneratedMetaMethod {
  public dgm$28(String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
    super(name, declaringClass, returnType, parameters);
  }

  /**
   * Reads only the receiver, so args may be empty; a receiver that is not a Number throws
   * ClassCastException.
   */
  public Object invoke(Object object, Object[] args) {
    return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Number) object));
  }

  /**
   * The coerced argument array is never read afterward; the receiver alone decides the result, as
   * in invoke.
   */
  public final Object doMethodInvoke(Object object, Object[] argumentArray) {
    argumentArray = coerceArgumentsToClasses(argumentArray);
    return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((Number) object));
  }
}
