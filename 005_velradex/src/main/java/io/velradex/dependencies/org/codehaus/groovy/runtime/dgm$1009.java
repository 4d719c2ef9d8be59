/*
 * Meta method calling ResourceGroovyMethods.splitEachLine on a URL receiver with two Strings and a
 * Closure, returning its result; any throwable leaves unchanged through the helper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$1009 extends GeneratedMetaMethod {

   public dgm$1009(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Indexes 0 and 1 are cast to String and index 2 to Closure; the receiver must be a URL.
         return ResourceGroovyMethods.splitEachLine((URL) object, (String) arguments[0], (String) arguments[1], (Closure) arguments[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // The coerced array is read in the same positions as the raw one in invoke.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((URL) object, (String) coercedArgs[0], (String) coercedArgs[1], (Closure) coercedArgs[2]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * The unchecked cast to the inferred RuntimeException type rethrows checked exceptions from
    * splitEachLine without wrapping them.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
