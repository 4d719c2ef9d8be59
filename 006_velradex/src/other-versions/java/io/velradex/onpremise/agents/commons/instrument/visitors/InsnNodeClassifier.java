/*
 * Decides whether a method's bytecode is a trivial accessor by matching its ASM instruction list
 * against fixed short patterns. isSetterOrGetter is the entry point: it picks candidate patterns
 * from the method name and hands the first instruction node to the private matchers. For Java that
 * means get, is or set prefixes; for Scala it means the field set and the _$eq suffix. Each
 * matcher walks the linked nodes through getNext, ignoring line-number, label and frame nodes. A
 * match counts only when the pattern fills the whole body, which hasOtherCodeNodes confirms by
 * finding nothing but meta nodes after the last matched instruction.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.SourceLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.VarInsnNode;

import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.LDC;
import static org.objectweb.asm.Opcodes.PUTFIELD;
import static org.objectweb.asm.Opcodes.PUTSTATIC;
import static org.objectweb.asm.Opcodes.RETURN;

public class InsnNodeClassifier {
 /*
  * Getter are identified by searching this patern:
  *      ALOAD 0
  *      GETFIELD ...
  *      *RETURN
  *
  * For setters:
  *      ALOAD 0
  *      *LOAD (possible load <someval>)
  *      PUTFIELD ...
  *      RETURN
  *  */

    public static boolean isSetterOrGetter(InsnList instructions, String methodName, Set<String> fields, SourceLanguage sourceLanguage) {
        // An empty list has no first node to inspect, so it can never match.
        if (instructions.size() <= 0) {
            return false;
        }
        AbstractInsnNode firstInstruction = instructions.get(0);

        // A name prefix alone is not enough: getX must also have the exact three-node getter body.
        // Java-style checks run first, so any method with a get prefix and a matching body returns
        // true here without consulting fields.
        if ((methodName.startsWith("get") || methodName.startsWith("is")) && isGetter(firstInstruction)) {
            return true;
        }
        if (methodName.startsWith("set") && isSetter(firstInstruction)) {
            return true;
        }

        // Scala accessors carry the field's own name, so here the name must be in fields, and the
        // body may be either an instance read or a static read.
        if (isScalaGetter(methodName, fields, sourceLanguage) && (isGetter(firstInstruction) || isStaticGetter(firstInstruction))) {
            return true;
        }
        if (isScalaSetter(methodName, fields, sourceLanguage) && (isSetter(firstInstruction) || isStaticSetter(firstInstruction))) {
            return true;
        }

        return false;
    }

    /**
     * Line-number, label and frame nodes hold debug or verification data and no executable opcode,
     * so every matcher steps over them when counting pattern instructions.
     */
    public static boolean isMetaNode(AbstractInsnNode node) {
        return (node instanceof LineNumberNode || node instanceof LabelNode || node instanceof FrameNode);
    }

    private static boolean isGetter(AbstractInsnNode firstInstruction) {
        while (firstInstruction != null && isMetaNode(firstInstruction)) firstInstruction = firstInstruction.getNext();
        if (firstInstruction == null) return false;

        // Only leading meta nodes are skipped; the second and third nodes are the immediate
        // successors, so any label or line-number node between GETFIELD and the return makes the
        // match fail.
        AbstractInsnNode secondInstruction = firstInstruction.getNext();
        if (secondInstruction == null) {
            return false;
        }

        AbstractInsnNode lastInstruction = secondInstruction.getNext();
        if (lastInstruction == null) {
            return false;
        }

        int secondOpcode = secondInstruction.getOpcode();
        int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        // Opcodes 172 to 177 are IRETURN through RETURN in the JVM instruction set, so a return of
        // any type is accepted. The first node need only be a VarInsnNode on slot 0, which holds
        // this in an instance method.
        final boolean isGetter = (firstInstruction instanceof VarInsnNode && ((VarInsnNode) firstInstruction).var == 0
                && secondOpcode == GETFIELD
                && lastOpcode >= 172 && lastOpcode <= 177
                && noOtherInstructions);
        return isGetter;
    }

    /**
     * Tries the plain four-instruction setter first, then the longer Kotlin shape.
     */
    private static boolean isSetter(AbstractInsnNode instruction) {
        if (isSetterInternal(instruction)) {
            return true;
        }

        return isKotlinObjectSetter(instruction);
    }

    private static boolean isSetterInternal(AbstractInsnNode instruction) {
        if (instruction == null) {
            return false;
        }

        // aload_0, xload, putfield, return - patern with 4 instructions
        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 4;
        List<AbstractInsnNode> instructions = new ArrayList<>();

        // The loop stops once five code nodes are collected, one more than the pattern. For a body
        // of eight code nodes, five are gathered, and the extra ones are then rejected by
        // hasOtherCodeNodes rather than by the size check.
        while (instruction != null && instructions.size() <= NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            // skip meta instructions
            while (instruction != null && isMetaNode(instruction)) {
                instruction = instruction.getNext();
            }
            if (instruction != null) {
                instructions.add(instruction);
                instruction = instruction.getNext();
            }
        }

        // Fewer than four code nodes cannot be a setter; for example, a body of only ALOAD 0 and
        // RETURN is rejected here.
        if (instructions.size() < NUMBER_OF_INSTRUCTIONS_IN_PATTERN) {
            return false;
        }

        AbstractInsnNode lastInstruction = instructions.get(NUMBER_OF_INSTRUCTIONS_IN_PATTERN - 1);
        int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        // Opcodes 21 to 25 are ILOAD, LLOAD, FLOAD, DLOAD and ALOAD, so the stored value may be of
        // any type.
        final boolean isSetter = (instructions.get(0) instanceof VarInsnNode && ((VarInsnNode) instructions.get(0)).var == 0
                && instructions.get(1).getOpcode() <= 25 && instructions.get(1).getOpcode() >= 21  // ?load
                && instructions.get(2).getOpcode() == PUTFIELD && lastOpcode == RETURN
                && noOtherInstructions);

        return isSetter;
    }

    /**
     * Returns true at the first node that is not meta. A null start means the list ends right
     * there, which counts as no other code.
     */
    private static boolean hasOtherCodeNodes(AbstractInsnNode instruction) {
        while (instruction != null) {
            if (!(isMetaNode(instruction))) {
                return true;
            }
            instruction = instruction.getNext();
        }
        return false;
    }

    /**
     * Matches a seven-instruction body: load slot 1, LDC, INVOKESTATIC, load slot 0, load slot 1,
     * PUTFIELD, RETURN. Collection mirrors isSetterInternal and gathers up to eight code nodes, so
     * anything past the seventh is caught by hasOtherCodeNodes.
     */
    private static boolean isKotlinObjectSetter(AbstractInsnNode instruction) {
        if (instruction == null) {
            return false;
        }

        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 7;
        List<AbstractInsnNode> instructions = new ArrayList<>();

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
        int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        final boolean isSetter = (instructions.get(0) instanceof VarInsnNode && ((VarInsnNode) instructions.get(0)).var == 1 &&
                instructions.get(1).getOpcode() == LDC &&
                instructions.get(2).getOpcode() == INVOKESTATIC &&
                instructions.get(3) instanceof VarInsnNode && ((VarInsnNode) instructions.get(3)).var == 0 &&
                instructions.get(4) instanceof VarInsnNode && ((VarInsnNode) instructions.get(4)).var == 1 &&
                instructions.get(5).getOpcode() == PUTFIELD && lastOpcode == RETURN
                && noOtherInstructions);

        return isSetter;
    }

    /*
    * For static getter:
    *      GETSTATIC ...
    *      *RETURN
     */

    private static boolean isStaticGetter(AbstractInsnNode firstInstruction) {
        while (firstInstruction != null && isMetaNode(firstInstruction)) firstInstruction = firstInstruction.getNext();
        // Same approach as isGetter with a two-node pattern: GETSTATIC followed by any return
        // opcode, with only meta nodes after it.
        if (firstInstruction == null) return false;
        AbstractInsnNode lastInstruction = firstInstruction.getNext();

        if (lastInstruction == null) {
            return false;
        }

        int firstOpcode = firstInstruction.getOpcode();
        int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        final boolean isGetter = (firstOpcode == GETSTATIC
                && lastOpcode >= 172 && lastOpcode <= 177
                && noOtherInstructions);
        return isGetter;
    }

    /*
    * For static setter:
    *      *LOAD (possible load <someval>)
    *      PUTSTATIC ...
    *      RETURN
    */
    private static boolean isStaticSetter(AbstractInsnNode instruction) {
        // Three-node pattern whose first node must be a VarInsnNode on slot 1, followed by
        // PUTSTATIC and a plain RETURN.
        if (instruction == null) {
            return false;
        }

        final int NUMBER_OF_INSTRUCTIONS_IN_PATTERN = 3;
        List<AbstractInsnNode> instructions = new ArrayList<>();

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
        int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());

        final boolean isSetter = (instructions.get(0) instanceof VarInsnNode && ((VarInsnNode) instructions.get(0)).var == 1
                && instructions.get(1).getOpcode() == PUTSTATIC
                && lastOpcode == RETURN
                && noOtherInstructions);
        return isSetter;
    }

    private static boolean isScalaGetter(String methodName, Set<String> fields, SourceLanguage sourceLanguage) {
        // Only the exact field name counts: with fields {count}, the method count matches.
        // Checking the body is left to the caller.
        return SourceLanguage.SCALA == sourceLanguage && fields.contains(methodName);
    }

    private static boolean isScalaSetter(String methodName, Set<String> fields, SourceLanguage sourceLanguage) {
        // With fields {count}, count_$eq matches. The test uses startsWith, so a field named co
        // would also let count_$eq match.
        return SourceLanguage.SCALA == sourceLanguage
                && methodName.endsWith("_$eq")
                && fields.stream().anyMatch(methodName::startsWith);
    }
}
