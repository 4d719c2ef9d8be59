/*
 * Meta method testing whether a float[] receiver contains the first call argument, returning the
 * boolean result boxed.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class dgm$101 extends GeneratedMetaMethod {

   public dgm$101(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      // The argument goes through as Object with no cast, so a receiver that is not a float[] is
      // the only source of ClassCastException here.
      return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((float[]) object, arguments[0]));
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      // This uses the first coerced argument instead of the raw value passed to invoke.
      Object[] coercedArgs = coerceArgumentsToClasses(argument);
      return DefaultTypeTransformation.box(DefaultGroovyMethods.contains((float[]) object, coercedArgs[0]));
   }
}
