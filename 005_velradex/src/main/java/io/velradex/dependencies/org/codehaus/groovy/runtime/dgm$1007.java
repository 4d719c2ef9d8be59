/*
 * Meta method calling ResourceGroovyMethods.splitEachLine on a File receiver with two Strings and
 * a Closure, in that order, returning its result; every throwable is rethrown without wrapping.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$1007 extends GeneratedMetaMethod {

   public dgm$1007(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Three arguments are expected: indexes 0 and 1 as String, index 2 as Closure.
         return ResourceGroovyMethods.splitEachLine((File) object, (String) arguments[0], (String) arguments[1], (Closure) arguments[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The same three casts apply to the coerced array, keeping the argument order of invoke.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((File) object, (String) coercedArgs[0], (String) coercedArgs[1], (Closure) coercedArgs[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Because the cast to T is unchecked, the throwable keeps its own type and stack trace when
    * rethrown.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
