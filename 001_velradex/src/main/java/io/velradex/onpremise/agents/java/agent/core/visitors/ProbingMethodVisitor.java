/*
 * Buffers a whole method as an ASM tree, then rewrites it and reports coverage data when visitEnd
 * runs. A first scan groups instruction signature strings by source line into Line objects and
 * puts a fresh label before each jump or switch. A second scan inserts a
 * ProbeCollector.onLine(fileIndx, line) call after each labelled line start, records Probes for
 * jump and switch edges, and labels some instructions. A last scan repoints frame entries at those
 * labels. The Lines and Probes then go to the caller's collections, and the method is replayed
 * into the wrapped visitor.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FieldInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.FrameNode;
import io.velradex.dependencies.org.objectweb.asm.tree.IincInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.IntInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InvokeDynamicInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.JumpInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LdcInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LineNumberNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LookupSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MultiANewArrayInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TypeInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.VarInsnNode;
import io.velradex.onpremise.agents.commons.signatures.Line;
import io.velradex.onpremise.agents.commons.signatures.Probe;
import io.velradex.onpremise.agents.java.agent.core.ProbeCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates tracing hashes for a JVM method
 *
 */
public class ProbingMethodVisitor extends MethodNode {

    /**
     * Pushed as the first int argument of every injected ProbeCollector.onLine call.
     */
    private final int fileIndx;
    /**
     * Copied into each Line built for this method.
     */
    private final String methodName;
    /**
     * Receives nothing until visitEnd replays the rewritten tree into it through accept.
     */
    private final MethodVisitor methodVisitor;
    /**
     * Caller-owned output; visitEnd appends to it and to lines once per method, after all
     * rewriting.
     */
    private final Collection<Probe> probes;
    private final Collection<Line> lines;

    public ProbingMethodVisitor(int access, String name, String desc, String signature, String[] exceptions, int fileIndx, MethodVisitor methodVisitor, Collection<Probe> probes, Collection<Line> lines) {
        // No delegate is passed to MethodNode, so every visit call is only stored in the tree
        // until visitEnd.
        super(Opcodes.ASM5, access, name, desc, signature, exceptions);
        this.fileIndx = fileIndx;
        this.methodVisitor = methodVisitor;
        this.probes = probes;
        this.lines = lines;
        this.methodName = name;
    }

    @Override
    public void visitEnd() {
        super.visitEnd();

        // Label -> line
        Map<Label, Integer> explicitLineNumbers = new HashMap<>();

        // jump -> label
        Map<AbstractInsnNode, Label> startLabels = new HashMap<>();

        // Shadows the field of the same name; these Lines are gathered locally and copied into the
        // field at the end.
        List<Line> lines = new ArrayList<>();
        // Placeholder for instructions seen before any line number; it is never added to lines, so
        // their signatures are not published.
        Line currentLine = new Line(-1, methodName);

        for (int i = 0; i < instructions.size(); i++) {
            AbstractInsnNode instruction = instructions.get(i);

            switch (instruction.getType()) {
                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.TYPE_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.LDC_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    // Appends this instruction's signature to currentLine.hash, so each Line
                    // gathers the signatures of every instruction under it.
                    createHashForInstruction(instruction, currentLine.hash);
                    break;

                case AbstractInsnNode.JUMP_INSN:
                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                case AbstractInsnNode.TABLESWITCH_INSN:
                    createHashForInstruction(instruction, currentLine.hash);
                    // The fresh label in front of each jump or switch becomes the start point of
                    // its probes in the second scan, found through startLabels.
                    Label start = new Label();
                    instructions.insertBefore(instruction, new LabelNode(start));
                    startLabels.put(instruction, start);
                    // insertBefore moved this instruction to index i + 1; stepping past it keeps
                    // it from being handled twice.
                    i++;
                    break;
                case AbstractInsnNode.LINE:
                    LineNumberNode lineNumberNode = (LineNumberNode) instruction;
                    explicitLineNumbers.put(lineNumberNode.start.getLabel(), lineNumberNode.line);

                    currentLine = new Line(lineNumberNode.line, methodName);
                    // If indexOf finds an equal Line already listed, that one becomes current, so
                    // later signatures add to it instead of making a second entry.
                    int existingLine = lines.indexOf(currentLine);
                    if (existingLine < 0) {
                        lines.add(currentLine);
                    } else {
                        currentLine = lines.get(existingLine);
                    }
                    break;
            }
        }

        // Line of the most recent label that carried a line number; it is -1 until the first such
        // label.
        int lastLine = -1;
        // Labels already passed in this scan; a jump whose target is in this set points backward
        // in the list.
        Set<Label> visited = new HashSet<>();

        Map<Label, Integer> lineNumbers = new HashMap<>();
        Map<Label, Integer> hashScope = new HashMap<>();
        List<String> hashes = new ArrayList<>();

        // Label -> NewLabel
        Map<Label, LabelNode> uninitialized = new HashMap<>();

        List<Probe> probes = new ArrayList<>();

        for (int i = 0; i < instructions.size(); i++) {
            AbstractInsnNode instruction = instructions.get(i);

            switch (instruction.getType()) {
                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.TYPE_INSN:
                case AbstractInsnNode.LDC_INSN:
                    createHashForInstruction(instruction, hashes);

                    // put a new label before the instruction and map every label visited so far to it
                    LabelNode prior = new LabelNode(new Label());
                    // In ASM frames an uninitialized object is named by the LabelNode at its NEW
                    // instruction. Each of these instructions gets a fresh label directly before
                    // it, and every earlier label is redirected to the first fresh label after it.
                    // The frame scan below uses that map to point such entries past the injected
                    // onLine calls.
                    instructions.insertBefore(instruction, prior);
                    for (Label previous : visited) {
                        // Only the first fresh label after a label counts: labels L1 and L2 passed
                        // before fresh label P1 both map to P1, and a later P2 leaves them alone.
                        if (!uninitialized.containsKey(previous)) {
                            uninitialized.put(previous, prior);
                        }
                    }

                    i++; // skip the inserted label
                    break;

                // probes (branches)

                case AbstractInsnNode.JUMP_INSN:
                    // conditional jump
                    JumpInsnNode jumpInsnNode = (JumpInsnNode) instruction;

                    // Every jump, GOTO included, yields one probe from the label inserted before
                    // it in the first scan to its target. The flag is true only when the target
                    // was already passed, i.e. a backward jump such as a loop's back edge.
                    probes.add(new Probe(
                            // pass branch (taken) - ran already
                            visited.contains(jumpInsnNode.label.getLabel()), startLabels.get(instruction), jumpInsnNode.label.getLabel()
                    ));
                    break;
                case AbstractInsnNode.TABLESWITCH_INSN:
                    // tableswith (jump to some label, based on index)
                    TableSwitchInsnNode tableSwitchInsnNode = (TableSwitchInsnNode) instruction;
                    // Switch probes form a chain: for targets A and B with default D the probes
                    // are start to A, A to B, and B to D, all flagged false.
                    Label previousTable = startLabels.get(instruction);
                    for (Object table : tableSwitchInsnNode.labels) {
                        final Label target = ((LabelNode) table).getLabel();
                        probes.add(new Probe(false, previousTable, target));
                        previousTable = target;
                    }
                    probes.add(new Probe(false, previousTable, tableSwitchInsnNode.dflt.getLabel()));
                    break;
                case AbstractInsnNode.LOOKUPSWITCH_INSN:
                    // lookupswitch (“switch-with-key”)
                    LookupSwitchInsnNode lookupSwitchInsnNode = (LookupSwitchInsnNode) instruction;
                    // Same chaining as the table switch, over the keyed targets in list order.
                    Label previousLookup = startLabels.get(instruction);
                    for (Object lookup : lookupSwitchInsnNode.labels) {
                        final Label target = ((LabelNode) lookup).getLabel();
                        probes.add(new Probe(false, previousLookup, target));
                        previousLookup = target;
                    }
                    probes.add(new Probe(false, previousLookup, lookupSwitchInsnNode.dflt.getLabel()));
                    break;

                // Labels

                case AbstractInsnNode.LABEL:

                    LabelNode labelNode = (LabelNode) instruction;
                    // Holds this label plus any labels absorbed below, so all of them get the same
                    // line and scope entries.
                    Set<Label> labels = new HashSet<>(Collections.singleton(labelNode.getLabel()));

                    Integer value = explicitLineNumbers.get(labelNode.getLabel());
                    // Only a label that starts a numbered line absorbs what follows and gets an
                    // onLine call; other labels just take the current lastLine.
                    if (value != null) {
                        lastLine = value;

                        // consume label
                        while (isMetaNode(instruction.getNext())) {
                            // Line, label and frame nodes right after the label are absorbed;
                            // isMetaNode is false past the last node, so the loop stops at the end
                            // of the list.
                            instruction = instruction.getNext();
                            if (instruction instanceof LabelNode) {
                                LabelNode nestedLabelNode = (LabelNode) instruction;
                                // return line number for label
                                value = explicitLineNumbers.get(nestedLabelNode.getLabel());
                                if (value != null) {
                                    lastLine = value;
                                }

                                // register label
                                labels.add(nestedLabelNode.getLabel());
                            }
                            // Keeps i in step with instruction, so the outer loop resumes after
                            // the absorbed nodes.
                            i++;
                        }

                        // No call is added when nothing follows the label group.
                        if (instruction.getNext() != null) {
                            // emit call to ProbeCollector
                            // push line (int) and file (int). Those are in a constant pool
                            // call onLine

                            instructions.insert(instruction,
                                    new MethodInsnNode(Opcodes.INVOKESTATIC,
                                            Type.getInternalName(ProbeCollector.class),
                                            "onLine", Type.getMethodDescriptor(Type.getType(void.class), Type.getType(int.class), Type.getType(int.class)), false)
                            );
                            // insert places each node right after the anchor, so adding the call
                            // first and the constants after it gives LDC fileIndx, LDC lastLine,
                            // INVOKESTATIC. The result is onLine(fileIndx, lastLine) each time
                            // execution reaches this line.
                            instructions.insert(instruction, new LdcInsnNode(lastLine));
                            instructions.insert(instruction, new LdcInsnNode(fileIndx));

                            // Skips the three injected nodes, so they are neither hashed nor given
                            // labels.
                            i += 3;
                        }
                    }

                    // store label -> line number
                    for (Label label : labels) {
                        lineNumbers.put(label, lastLine);//put new line
                        hashScope.put(label, hashes.size());//when it begins
                        visited.add(label);
                    }
                    break;

                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.FIELD_INSN:
                	// These kinds are hashed but, unlike the first group, get no fresh label in
                	// front.
                	createHashForInstruction(instruction, hashes);
                    break;
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.METHOD_INSN:
                    createHashForInstruction(instruction, hashes);
                    break;
                case AbstractInsnNode.MULTIANEWARRAY_INSN:
                    createHashForInstruction(instruction, hashes);
                    break;
            }
        }

        // go through uninitialized labels (because of our overriding) and replace them through all nodes
        //frame = "Java stack and local variables state. Those are the values that are needed by the verifyer"
        for (int i = 0; i < instructions.size(); i++) {
            AbstractInsnNode instruction = instructions.get(i);

            // Only frame nodes hold label references to uninitialized objects, and their local and
            // stack lists are handled alike; entries with no mapping keep their label.
            if (instruction.getType() == AbstractInsnNode.FRAME) {
                FrameNode frameNode = (FrameNode) instruction;
                if (frameNode.local != null) {
                    for (int j = 0; j < frameNode.local.size(); j++) {
                        Object object = frameNode.local.get(j);
                        if (object instanceof LabelNode) {
                            LabelNode node = uninitialized.get(((LabelNode) object).getLabel());
                            if (node != null) {
                                frameNode.local.set(j, node);
                            }
                        }
                    }
                }
                if (frameNode.stack != null) {
                    for (int j = 0; j < frameNode.stack.size(); j++) {
                        Object object = frameNode.stack.get(j);
                        if (object instanceof LabelNode) {
                            LabelNode node = uninitialized.get(((LabelNode) object).getLabel());
                            if (node != null) {
                                frameNode.stack.set(j, node);
                            }
                        }
                    }
                }
            }
        }

        // Reached only if every scan above completed, so an exception leaves the caller's
        // collections untouched.
        this.lines.addAll(lines);
        this.probes.addAll(probes);

        // publish
        accept(methodVisitor);
    }

    /**
     * Create unique name and add to hashes
     */
    private void createHashForInstruction(AbstractInsnNode instruction, List<String> hashes) {
        // Writes the opcode plus operands as text: ALOAD 1 gives "25,1" and BIPUSH 5 gives "16,5".
        // Jump, switch, label, line and frame nodes match no case and add nothing, which is why
        // the jump calls in the first scan leave the Line unchanged.
        switch (instruction.getType()) {

            case AbstractInsnNode.INSN:
                InsnNode insnNode = (InsnNode) instruction;
                hashes.add(String.valueOf(insnNode.getOpcode()));
                break;
            case AbstractInsnNode.INT_INSN:
                IntInsnNode intInsnNode = (IntInsnNode) instruction;
                hashes.add(intInsnNode.getOpcode() + "," + intInsnNode.operand);
                break;
            case AbstractInsnNode.VAR_INSN:
                VarInsnNode varInsnNode = (VarInsnNode) instruction;
                hashes.add(varInsnNode.getOpcode() + "," + varInsnNode.var);
                break;
            case AbstractInsnNode.TYPE_INSN:
                TypeInsnNode typeInsnNode = (TypeInsnNode) instruction;
                hashes.add(typeInsnNode.getOpcode() + "," + typeInsnNode.desc);
                break;
            case AbstractInsnNode.FIELD_INSN:
                FieldInsnNode fieldInsnNode = (FieldInsnNode) instruction;
                hashes.add(fieldInsnNode.getOpcode() + "," + fieldInsnNode.owner + fieldInsnNode.name + fieldInsnNode.desc);
                break;
            case AbstractInsnNode.METHOD_INSN:
                MethodInsnNode methodInsnNode = (MethodInsnNode) instruction;
                hashes.add(methodInsnNode.getOpcode() + "," + methodInsnNode.owner + methodInsnNode.name + methodInsnNode.desc);
                break;

            case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                InvokeDynamicInsnNode invokeDynamicInsnNode = (InvokeDynamicInsnNode) instruction;
                hashes.add(invokeDynamicInsnNode.getOpcode() + "," + invokeDynamicInsnNode.name + "," + invokeDynamicInsnNode.desc + "," + invokeDynamicInsnNode.bsm.getName() + "," + invokeDynamicInsnNode.bsm.getTag() + "," + invokeDynamicInsnNode.bsm.getDesc() + "," + invokeDynamicInsnNode.bsm.getOwner());
                break;
            case AbstractInsnNode.LDC_INSN:
                LdcInsnNode ldcInsnNode = (LdcInsnNode) instruction;
                hashes.add(ldcInsnNode.getOpcode() + "," + ldcInsnNode.cst);
                break;
            case AbstractInsnNode.IINC_INSN:
                IincInsnNode iincInsnNode = (IincInsnNode) instruction;
                hashes.add(iincInsnNode.getOpcode() + "," + iincInsnNode.var + "," + iincInsnNode.incr);
                break;
            case AbstractInsnNode.MULTIANEWARRAY_INSN:
                MultiANewArrayInsnNode multiANewArrayInsnNode = (MultiANewArrayInsnNode) instruction;
                hashes.add(multiANewArrayInsnNode.getOpcode() + "," + multiANewArrayInsnNode.desc + multiANewArrayInsnNode.dims);
                break;

        }
    }

    // labels, lines, etc.
    private static boolean isMetaNode(AbstractInsnNode node) {
        // A null from getNext at the end of the list is an instance of nothing, so the result is
        // false there.
        return node instanceof LineNumberNode || node instanceof LabelNode || node instanceof FrameNode;
    }
}
