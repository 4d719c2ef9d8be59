package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.SourceLanguage;

import java.util.ArrayList;
import java.util.List;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FieldInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodInsnNode;

/**
 * A classifier of method instructions,
 *   returns <code>true</code> if the method is a scala forwarder
 *   according to <code>isScalaForwarder(InsnList, String, String, SourceLanguage)</code> method
 *
 *   Ignoring meta nodes, the instructions that build a static forwarder
 *     have the following features:
 *
 *     first        GETSTATIC of a field owned by the companion object class (class name + "$")
 *     before last  INVOKEVIRTUAL or INVOKESTATIC of a method with the same name
 *     last         a return instruction
 *
 *     Example:
 *
 *       GETSTATIC "NonStaticForwarder$" .MODULE$       Companion Object Instance Member
 *       ICONST_0
 *       ICONST_1
 *       INVOKEVIRTUAL NonStaticForwarder$.staticMethod (II)I
 *       IRETURN
 */
public class ScalaInsnNodeClassifier {

    /**
     * The smallest forwarder is a GETSTATIC, a call and a return, so a shorter method cannot
     * match.
     */
    static final int MIN_NUMBER_OF_INSTRUCTIONS_IN_STATIC_FORWARD = 3;

    public static boolean isScalaForwarder(InsnList instructions, String methodName, String className, SourceLanguage sourceLanguage) {

        // Only Scala sources produce companion-object forwarders; every other language returns
        // false without scanning.
        if (sourceLanguage != SourceLanguage.SCALA) {
            return false;
        }

        if (instructions == null || instructions.size() == 0) {
            return false;
        }
        AbstractInsnNode firstInstruction = instructions.get(0);

        return isStaticForwarder(firstInstruction, methodName, className);
    }

    private static boolean isStaticForwarder(AbstractInsnNode instruction, String methodName, String className) {
        if (instruction == null) {
            return false;
        }
        // Field owners in bytecode use slashes, so the dotted class name is converted before it is
        // compared with the owner.
        String classNameWithSlash = ClassVisitorHelper.dotToSlash(className);

        //---------------------------
        // We gather the instructions, skipping all meta nodes
        List<AbstractInsnNode> instructions = new ArrayList<>();
        // Labels, line numbers and frames are dropped so that first, second-to-last and last refer
        // to real instructions.
        while (instruction != null) {
            while (instruction != null && InsnNodeClassifier.isMetaNode(instruction)) {
                instruction = instruction.getNext();
            }
            if (instruction != null) {
                instructions.add(instruction);
                instruction = instruction.getNext();
            }
        }

        //---------------------------
        // Now we can check the pattern of instructions and return the result
        if (instructions.size() < MIN_NUMBER_OF_INSTRUCTIONS_IN_STATIC_FORWARD) {
            return false;
        }

        AbstractInsnNode firstInstruction = instructions.get(0);
        AbstractInsnNode prelastInstruction = instructions.get(instructions.size() - 2);
        AbstractInsnNode lastInstruction = instructions.get(instructions.size() - 1);

        int lastOpcode = lastInstruction.getOpcode();
        // Always false here, since the list above already ends at the last real instruction.
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());


        // For class "a.B" the first instruction must read a static field owned by "a/B$", the call
        // must have the same method name, and the last opcode must be in the range
        // IRETURN..RETURN, which covers every return kind.
        boolean result =
                firstInstruction.getOpcode() == Opcodes.GETSTATIC &&
                        firstInstruction instanceof FieldInsnNode &&
                        (classNameWithSlash + "$").equals(((FieldInsnNode) firstInstruction).owner) &&

                        (prelastInstruction.getOpcode() == Opcodes.INVOKEVIRTUAL ||
                                prelastInstruction.getOpcode() == Opcodes.INVOKESTATIC) &&
                        prelastInstruction instanceof MethodInsnNode &&
                        ((MethodInsnNode) prelastInstruction).name.equals(methodName) &&

                        lastOpcode >= Opcodes.IRETURN && lastOpcode <= Opcodes.RETURN &&
                        noOtherInstructions;

        return result;
    }


    private static boolean hasOtherCodeNodes(AbstractInsnNode instruction) {
        while (instruction != null) {
            if (!InsnNodeClassifier.isMetaNode(instruction)) {
                return true;
            }
            instruction = instruction.getNext();
        }
        return false;
    }


}
