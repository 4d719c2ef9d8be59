/*
 * Maps one element to the instruction that pushes it, as CreateArray does for each slot.
 */
package io.velradex.bytecode.instructions;

import io.velradex.bytecode.model.Instruction;

public interface InstructionProvider<T> {
    Instruction provide(T value);
}
