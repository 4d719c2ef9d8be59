/*
 * Static factories for the three method transformations: appended code, prepended code and removed
 * void calls. Each call returns a new instance that wraps the given argument.
 */
package io.velradex.bytecode.transform.transformations.method;

import io.velradex.bytecode.model.Instruction;
import io.velradex.bytecode.model.SpecificMethod;

public class Instructions {
    public static Append append(Instruction instruction) {
        return new Append(instruction);
    }

    public static Prepend prepend(Instruction instruction) {
        return new Prepend(instruction);
    }

    public static DeleteVoidMethodCall deleteVoidMethodCall(SpecificMethod specificMethod) {
        return new DeleteVoidMethodCall(specificMethod);
    }
}
