/*
 * Recognises Scala forwarder methods, whose bodies only load a module instance or local slot 0,
 * call a method named after the current one, and return. Only methods whose source language is
 * SCALA are examined. The public entry hands the first instruction to a private check that walks
 * the whole chain. That check drops nodes that InsnNodeClassifier.isMetaNode reports as meta,
 * requires at least three remaining instructions, and compares the first, second-to-last and last
 * of them against two patterns.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.SourceLanguage;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public class ScalaInsnNodeClassifier {

    /**
     * Smallest body that can match: one load, one call and one return.
     */
    static final int MIN_NUMBER_OF_INSTRUCTIONS_IN_STATIC_FORWARD = 3;

    public static boolean isScalaForwarder(InsnList instructions, String methodName, String className, SourceLanguage sourceLanguage) {
        if (sourceLanguage != SourceLanguage.SCALA) {
            return false;
        }

        if (instructions != null && instructions.size() != 0) {
            AbstractInsnNode firstInstruction = instructions.get(0);
            return isScalaForwarder(firstInstruction, methodName, className);
        }
        return false;
    }

    /**
     * This function will recognize code that follows this pattern :
     *     public static void main(String[] args) {
     *         AppDemo.main(args);
     *     }
     * It is mostly used by scala language when we use singleton objects.
     * Another pattern added to this function is in the case of interfaces that implement a static function,
     * where the forwarded method name ends with $.
     */
    private static boolean isScalaForwarder(AbstractInsnNode instruction,
                                            String methodName,
                                            String className) {

        // Field owners in bytecode use slash-separated internal names, so for example a.b.App
        // becomes a/b/App, and the module owner expected below is a/b/App$.
        String classNameWithSlash = ClassVisitorHelper.dotToSlash(className);

        List<AbstractInsnNode> instructions = new ArrayList<AbstractInsnNode>();

        // Gathers every non-meta node in order; the loop ends when the chain is exhausted.
        while (instruction != null) {
            while (instruction != null && InsnNodeClassifier.isMetaNode(instruction)) {
                instruction = instruction.getNext();
            }

            if (instruction != null) {
                instructions.add(instruction);
                instruction = instruction.getNext();
            }
        }

        if (instructions.size() < MIN_NUMBER_OF_INSTRUCTIONS_IN_STATIC_FORWARD) {
            return false;
        }

        AbstractInsnNode firstInstruction = instructions.get(0);
        AbstractInsnNode prelastInstruction = instructions.get(instructions.size() - 2);

        AbstractInsnNode lastInstruction = instructions.get(instructions.size() - 1);

        int lastOpcode = lastInstruction.getOpcode();
        boolean noOtherInstructions = !hasOtherCodeNodes(lastInstruction.getNext());
        // IRETURN through RETURN is the contiguous range of JVM return opcodes, so any return kind
        // passes. Instructions between the first and second-to-last are not inspected. For
        // example, GETSTATIC App$.MODULE$, ALOAD 0, INVOKEVIRTUAL main, RETURN matches for main in
        // class App.
        boolean result = (isSingletonScalaForwarder(firstInstruction, classNameWithSlash, prelastInstruction, methodName)
                ||  isInterfaceStaticForwarder(firstInstruction, prelastInstruction, methodName))
                && lastOpcode >= Opcodes.IRETURN && lastOpcode <= Opcodes.RETURN
                && noOtherInstructions;
        return  result;
    }

    private static boolean isInterfaceStaticForwarder(AbstractInsnNode firstInstruction,
                                                      AbstractInsnNode prelastInstruction,
                                                      String methodName) {
        // The first instruction may be any VarInsnNode on slot 0, since only the slot is checked.
        // The call must be static and named methodName plus "$", for example foo delegating to
        // foo$.
        return firstInstruction instanceof VarInsnNode && (((VarInsnNode)firstInstruction).var == 0)
                && prelastInstruction.getOpcode() == Opcodes.INVOKESTATIC
                && prelastInstruction instanceof MethodInsnNode
                && (((MethodInsnNode)prelastInstruction).name.equals(methodName + "$"))
                ;
    }

    private static boolean isSingletonScalaForwarder(AbstractInsnNode firstInstruction,
                                                     String classNameWithSlash,
                                                     AbstractInsnNode prelastInstruction,
                                                     String methodName) {
        // The owner and descriptor of the call are not compared; only the exact method name and a
        // virtual or static invoke are required.
        return firstInstruction.getOpcode() == Opcodes.GETSTATIC
                && firstInstruction instanceof FieldInsnNode
                && (classNameWithSlash + "$").equals(((FieldInsnNode)firstInstruction).owner)
                && (prelastInstruction.getOpcode() == Opcodes.INVOKEVIRTUAL || prelastInstruction.getOpcode() == Opcodes.INVOKESTATIC)
                && prelastInstruction instanceof MethodInsnNode
                && (((MethodInsnNode)prelastInstruction).name.equals(methodName));
    }

    /**
     * Returns true as soon as a non-meta node appears from the given node onward.
     */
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
