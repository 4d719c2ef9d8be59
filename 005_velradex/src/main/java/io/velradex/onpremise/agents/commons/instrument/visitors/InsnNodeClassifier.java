/*
 * Static checks on an ASM tree instruction list that decide whether a method body is a trivial
 * getter or setter. The method name prefix picks which pattern to test, and then the real
 * instructions must match an exact opcode sequence. Line number, label and frame nodes are skipped
 * while collecting, and after the pattern only such nodes may remain.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FrameNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LineNumberNode;
import io.velradex.dependencies.org.objectweb.asm.tree.VarInsnNode;

import java.util.ArrayList;
import java.util.List;

public class InsnNodeClassifier {

    /**
     * A name starting with "get" or "is" is tested only as a getter, and one starting with "set"
     * only as a setter. Any other name, or an empty list, gives false.
     */
    public static boolean isSetterOrGetter(InsnList instructions, String methodName) {

        // This guard is needed because instructions.get(0) would fail on an empty list.
        if (instructions.size() <= 0) {
            return false;
        }

        AbstractInsnNode firstInstruction = instructions.get(0);

        if (methodName.startsWith("get") || methodName.startsWith("is")) {
            if (isGetter(firstInstruction)) {
                return true;
            }
        } else if (methodName.startsWith("set")) {
            if (isSetter(firstInstruction)) {
                return true;
            }
        }

        return false;
    }

    /**
     * These nodes carry no bytecode. The patterns ignore them so that debug info and frames do not
     * change the result.
     */
    public static boolean isMetaNode(AbstractInsnNode node) {
        return (node instanceof LineNumberNode) || (node instanceof LabelNode) || (node instanceof FrameNode);
    }

    private static boolean isGetter(AbstractInsnNode firstInstruction) {


        // Meta nodes are skipped only before the first instruction. The second and third nodes are
        // taken as they directly follow, so a label between them makes the opcodes fail to match.
        while (firstInstruction != null && isMetaNode(firstInstruction)) {
            firstInstruction = firstInstruction.getNext();
        }

        if (firstInstruction == null) {
            return false;
        }

        AbstractInsnNode secondInstruction = firstInstruction.getNext();
        if (secondInstruction == null) {
            return false;
        }

        AbstractInsnNode lastInstruction = secondInstruction.getNext();
        if (lastInstruction == null) {
            return false;
        }

        final int secondOpcode = secondInstruction.getOpcode();
        final int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());
        // The accepted shape is ALOAD 0, GETFIELD, then any of IRETURN through RETURN. For
        // example, return this.name compiles to ALOAD 0; GETFIELD name; ARETURN.
        boolean isGetter = firstInstruction instanceof VarInsnNode &&
                ((VarInsnNode) firstInstruction).var == 0 &&
                secondOpcode == Opcodes.GETFIELD &&
                lastOpcode >= Opcodes.IRETURN &&
                lastOpcode <= Opcodes.RETURN && noOtherInstructions;

        return isGetter;
    }

    private static boolean isSetter(AbstractInsnNode instruction) {
        // The plain Java pattern is tried first, then the longer Kotlin pattern.
        if (isSetterInternal(instruction )) {
            return true;
        }

        return isKotlinObjectSetter(instruction);
    }

    private static boolean isSetterInternal(AbstractInsnNode instruction) {

        if (instruction == null) {
            return false;
        }

        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 4;

        List<AbstractInsnNode> instructions = new ArrayList<AbstractInsnNode>();
        // The size <= 4 test lets the loop gather up to five real instructions. Only the first
        // four are compared, and anything after the fourth is checked by hasOtherCodeNodes.
        while (instruction != null && instructions.size() <= NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {

            while (instruction != null && isMetaNode(instruction)) {
                instruction = instruction.getNext();
            }
            if (instruction != null) {
                instructions.add(instruction);
                instruction = instruction.getNext();
            }
        }

        if (instructions.size() < NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            return false;
        }

        AbstractInsnNode lastInstruction = instructions.get(NUMBER_OF_INSTRUCTIONS_IN_PATTERN - 1);

        final int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());
        // The accepted shape is ALOAD 0, any of ILOAD through ALOAD, PUTFIELD, RETURN. For
        // example, this.x = x with an int parameter compiles to ALOAD 0; ILOAD 1; PUTFIELD x;
        // RETURN.
        boolean isSetter = instructions.get(0) instanceof VarInsnNode &&
                ((VarInsnNode) instructions.get(0)).var == 0 &&
                instructions.get(1).getOpcode() <= Opcodes.ALOAD &&
                instructions.get(1).getOpcode() >= Opcodes.ILOAD &&
                instructions.get(2).getOpcode() == Opcodes.PUTFIELD &&
                lastOpcode == Opcodes.RETURN && noOtherInstructions;

        return isSetter;
    }

    /**
     * Returns true as soon as any non-meta node appears from this point on. It returns false for
     * null or for a tail made only of labels, lines and frames.
     */
    private static boolean hasOtherCodeNodes(AbstractInsnNode instruction) {

        while (instruction != null) {

            if (!isMetaNode(instruction)) {
                return true;
            }

            instruction = instruction.getNext();
        }

        return false;
    }

    /**
     * Matches a setter whose body first passes the parameter and a constant to a static call. Only
     * after that does it store the parameter into a field of this.
     */
    private static boolean isKotlinObjectSetter(AbstractInsnNode instruction) {

        if (instruction == null) {
            return false;
        }

        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 7;

        List<AbstractInsnNode> instructions = new ArrayList<AbstractInsnNode>();
        // Gathers up to eight real instructions. The seven-step pattern uses the first seven, and
        // nothing but meta nodes may follow the seventh.
        while (instruction != null && instructions.size() <= NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {

            while (instruction != null && isMetaNode(instruction)) {
                instruction = instruction.getNext();
            }
            if (instruction != null) {
                instructions.add(instruction);
                instruction = instruction.getNext();
            }
        }

        if (instructions.size() < NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            return false;
        }

        AbstractInsnNode lastInstruction = instructions.get(NUMBER_OF_INSTRUCTIONS_IN_PATTERN - 1);

        final int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());
        boolean isSetter =
                // aload_1
                instructions.get(0) instanceof VarInsnNode &&
                        ((VarInsnNode) instructions.get(0)).var == 1 &&

                // ldc
                instructions.get(1).getOpcode() == Opcodes.LDC &&

                // invokestatic
                instructions.get(2).getOpcode() == Opcodes.INVOKESTATIC &&

                // aload_0
                instructions.get(3) instanceof VarInsnNode &&
                ((VarInsnNode) instructions.get(3)).var == 0 &&

                // aload_1
                instructions.get(4) instanceof VarInsnNode &&
                ((VarInsnNode) instructions.get(4)).var == 1 &&

                // putfield
                instructions.get(5).getOpcode() == Opcodes.PUTFIELD &&

                // return
                lastOpcode == Opcodes.RETURN &&
                        noOtherInstructions;

        return isSetter;
    }
}
