/*
 * Meta method returning the boxed absolute value of a Float receiver; invoke and doMethodInvoke
 * compute the same result and neither reads the arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$1 extends GeneratedMetaMethod {

   public dgm$1(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      // The Float cast rejects any other receiver type with ClassCastException.
      return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Float) object));
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      // Coercion still runs, but its result is dropped because abs uses no argument.
      coerceArgumentsToClasses(argument);
      return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Float) object));
   }
}
