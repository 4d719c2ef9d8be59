package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * Meta method applying DefaultGroovyMethods.and to a Number receiver and one Number argument;
 * invoke passes the argument raw, while doMethodInvoke first coerces it to the declared parameter
 * type.
 */
public class dgm$10 extends GeneratedMetaMethod {

   public dgm$10(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
      super(name, declaringClass, returnType, parameterTypes);
   }

   @Override
   public Object invoke(Object object, Object[] arguments) {
      return DefaultGroovyMethods.and((Number) object, (Number) arguments[0]);
   }

   @Override
   public final Object doMethodInvoke(Object object, Object[] argument) {
      // Only the first declared parameter type is used, matching the single argument.
      return DefaultGroovyMethods.and((Number) object, (Number) getParameterTypes()[0].coerceArgument(argument[0]));
   }

   /**
    * Accepts a null type array outright; otherwise it checks only the first argument type against
    * the first declared parameter.
    */
   public boolean isValidMethod(Class[] arguments) {
      if (arguments == null) return true;
      return getParameterTypes()[0].isAssignableFrom(arguments[0]);
   }
}
