/*
 * Meta method calling ResourceGroovyMethods.splitEachLine on a URL receiver with a Pattern, a
 * String and a Closure, returning the result and rethrowing failures unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$1010 extends GeneratedMetaMethod {

   public dgm$1010(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Receiver cast to URL; index 0 must be a java.util.regex.Pattern, index 1 a String and
         // index 2 a Closure.
         return ResourceGroovyMethods.splitEachLine((URL) object, (java.util.regex.Pattern) arguments[0], (String) arguments[1], (Closure) arguments[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The casts apply to the coerced array, in the same order as in invoke.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((URL) object, (java.util.regex.Pattern) coercedArgs[0], (String) coercedArgs[1], (Closure) coercedArgs[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * Since T is inferred as RuntimeException and the cast is unchecked, checked exceptions pass
    * through undeclared and keep their original type.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
