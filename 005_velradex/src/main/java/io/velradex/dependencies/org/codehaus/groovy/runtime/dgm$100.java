/*
 * Meta method testing whether a double[] receiver contains the first call argument, returning the
 * boolean result boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$100 extends GeneratedMetaMethod {

   public dgm$100(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      // The argument is passed as Object with no cast, so only the receiver cast can fail with
      // ClassCastException.
      return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((double[]) object, arguments[0]));
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      // Unlike invoke, this passes the first coerced argument rather than the raw one.
      Object[] coercedArgs = coerceArgumentsToClasses(argument);
      return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((double[]) object, coercedArgs[0]));
   }
}
