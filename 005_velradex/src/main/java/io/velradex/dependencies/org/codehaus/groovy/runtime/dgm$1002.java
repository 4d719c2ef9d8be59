/*
 * Meta method returning the size of a File receiver from ResourceGroovyMethods.size, boxed; the
 * call arguments play no part in the result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.io.File;

public class dgm$1002 extends GeneratedMetaMethod {

   public dgm$1002(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      // No try block here: any exception from size propagates as thrown.
      return DefaultTypeTransformation.box(ResourceGroovyMethods.size((File) object));
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      // Coercion runs, but its result is discarded, as size takes no arguments.
      coerceArgumentsToClasses(argument);
      return DefaultTypeTransformation.box(ResourceGroovyMethods.size((File) object));
   }
}
