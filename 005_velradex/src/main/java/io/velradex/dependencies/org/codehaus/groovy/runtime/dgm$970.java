package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;
import java.io.InputStream;

public class dgm$970 extends GeneratedMetaMethod {
   public dgm$970(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   public Object invoke(Object object, Object[] args) {
      try {
         return ResourceGroovyMethods.leftShift((File)object, (InputStream)args[0]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final Object doMethodInvoke(Object object, Object[] argumentArray) {
      try {
         // Reassigning makes the InputStream cast read the coerced array instead of the caller's.
         argumentArray = this.coerceArgumentsToClasses(argumentArray);
         return ResourceGroovyMethods.leftShift((File)object, (InputStream)argumentArray[0]);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * T resolves to RuntimeException where this is called, so checked exceptions pass through
    * without a throws clause.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      throw (T) e;
   }
}
