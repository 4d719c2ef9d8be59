package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.SpecificMethod;

/**
 * A set of static methods for building instructions related to method invocation
 */
public class Calls {

    /**
     * Delegates to CallStaticMethod, which requires a non-null owner class.
     */
    public static CallStaticMethod callStatic(SpecificMethod method, Object... args) {
        return new CallStaticMethod(method, args);
    }

    /**
     * Delegates to CallMethodOnThis, which throws if the method has no owner class.
     */
    public static CallMethodOnThis callOnThis(SpecificMethod method, Object... args) {
        return new CallMethodOnThis(method, args);
    }
}
