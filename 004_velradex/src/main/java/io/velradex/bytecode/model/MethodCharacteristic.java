/*
 * A predicate over methods, checked against a model method, a name and descriptor pair, or a
 * reflected Method.
 */
package io.velradex.bytecode.model;

import java.lang.reflect.Method;

public interface MethodCharacteristic {
    /**
     * Shared matcher that accepts all methods.
     */
    MethodCharacteristic ANY_METHOD = new AnyMethod();
    
    boolean matches(SpecificMethod method);
    boolean matches(String name, String methodDescriptor);
    boolean matches(Method method);
}
