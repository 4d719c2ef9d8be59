/*
 * Meta method that computes the absolute value of a Double receiver and returns it boxed; both
 * entry points ignore the call arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$0 extends GeneratedMetaMethod {

   public dgm$0(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      // Any receiver other than a Double fails here with ClassCastException.
      return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Double) object));
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      // The coerced arguments are discarded, since abs takes none of them.
      coerceArgumentsToClasses(argument);
      return DefaultTypeTransformation.box(DefaultGroovyMethods.abs((Double) object));
   }
}
