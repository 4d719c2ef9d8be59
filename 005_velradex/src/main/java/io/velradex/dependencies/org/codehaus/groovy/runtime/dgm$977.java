package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.File;

public class dgm$977 extends GeneratedMetaMethod {
   public dgm$977(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   public Object invoke(Object object, Object[] args) {
      try {
         return ResourceGroovyMethods.newObjectInputStream((File)object);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final Object doMethodInvoke(Object object, Object[] argumentArray) {
      try {
         // The coerced array is discarded because this overload reads no arguments.
         this.coerceArgumentsToClasses(argumentArray);
         return ResourceGroovyMethods.newObjectInputStream((File)object);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * T is inferred as RuntimeException at each call site, so the original Throwable, checked or
    * unchecked, is thrown undeclared.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
      throw (T) e;
   }
}
