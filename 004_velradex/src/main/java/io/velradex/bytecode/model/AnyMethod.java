/*
 * A method matcher that accepts every method in each of the three forms. The package-private
 * constructor means code outside the package uses MethodCharacteristic.ANY_METHOD.
 */
package io.velradex.bytecode.model;

import java.lang.reflect.Method;

public class AnyMethod implements MethodCharacteristic {
    AnyMethod() {
    }

    public boolean matches(SpecificMethod method) {
        return true;
    }

    public boolean matches(String name, String descriptor) {
        return true;
    }

    public boolean matches(Method method) {
        return true;
    }
}
