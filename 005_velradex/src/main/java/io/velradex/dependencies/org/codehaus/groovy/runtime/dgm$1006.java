/*
 * Meta method calling ResourceGroovyMethods.splitEachLine with a URL receiver, a Pattern and a
 * Closure, returning the result and rethrowing any throwable unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.net.URL;

public class dgm$1006 extends GeneratedMetaMethod {

   public dgm$1006(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      try {
         // Receiver cast to URL, index 0 to java.util.regex.Pattern and index 1 to Closure; any
         // mismatch throws ClassCastException.
         return ResourceGroovyMethods.splitEachLine((URL) object, (java.util.regex.Pattern) arguments[0], (Closure) arguments[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      try {
         // Coercion comes first, so the casts see the coerced values rather than the raw
         // arguments.
         Object[] coercedArgs = coerceArgumentsToClasses(argument);
         return ResourceGroovyMethods.splitEachLine((URL) object, (java.util.regex.Pattern) coercedArgs[0], (Closure) coercedArgs[1]);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   /**
    * T resolves to RuntimeException at each call site, so the compiler requires no throws clause
    * while checked exceptions still pass through.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
      throw (T) e;
   }
}
